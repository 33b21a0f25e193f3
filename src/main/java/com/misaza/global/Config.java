/*
 * Holds the game's SDK settings in fields set through chained setters that each return this.
 * copyFrom moves another config's values into this one, copying the URL array and the third map's
 * entries so that later changes to the source's array or map do not reach it.
 */
package com.misaza.global;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The game's settings for the SDK. The game fills one and hands it to SDKManager.init, which
 * copies it. Third-party keys (FB_APP_ID, TWITTER_KEY, TWITTER_SECRET, WE_CHAT_*) go in the
 * third config map.
 */
public class Config {
    private String gameId;
    private String productCode;
    private String productKey;
    private String[] urlServer;
    private String projectId;
    private final Map<String, Object> thirdConfig = new HashMap<>();

    public String getGameId() {
        return gameId;
    }

    public Config setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public String getProductCode() {
        return productCode;
    }

    public Config setProductCode(String productCode) {
        this.productCode = productCode;
        return this;
    }

    public String getProductKey() {
        return productKey;
    }

    public Config setProductKey(String productKey) {
        this.productKey = productKey;
        return this;
    }

    public String[] getUrlServer() {
        return urlServer;
    }

    /**
     * Keeps the very array passed, not a copy; a single address becomes a one-element array.
     */
    public Config setUrlServer(String... urlServer) {
        this.urlServer = urlServer;
        return this;
    }

    public String getProjectId() {
        return projectId;
    }

    public Config setProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    /**
     * Returns the live map, so changing it changes this config.
     */
    public Map<String, Object> getThirdConfig() {
        return thirdConfig;
    }

    public Config putThirdExtra(String key, Object value) {
        thirdConfig.put(key, value);
        return this;
    }

    /**
     * Takes every field of the other config; a null one leaves this config as it is.
     */
    public void copyFrom(Config other) {
        // Every field below is overwritten even when the other's is null; only a null other, or
        // this config itself, leaves it unchanged.
        if (other == null || other == this) {
            return;
        }
        gameId = other.gameId;
        productCode = other.productCode;
        productKey = other.productKey;
        urlServer = other.urlServer == null ? null : other.urlServer.clone();
        projectId = other.projectId;
        // Cleared first, so keys this config had but the other lacks are dropped; the values
        // themselves are shared, not copied.
        thirdConfig.clear();
        thirdConfig.putAll(other.thirdConfig);
    }

    @Override
    public String toString() {
        // Prints only the keys of the third map and leaves out productKey.
        return "Config{gameId=" + gameId + ", productCode=" + productCode + ", urlServer="
                + Arrays.toString(urlServer) + ", projectId=" + projectId + ", third=" + thirdConfig.keySet() + "}";
    }
}

/*
 * Holds a tag and enabled and persistent flags; create() starts with enabled false, and every
 * instance starts persistent.
 */
package com.misaza.global.http;

public class HttpSettings {
    private String tag;
    private boolean enabled;
    private boolean persistent;

    /**
     * enabled always ends up equal to the argument; persistent stays true until setPersistent
     * changes it.
     */
    protected HttpSettings(boolean enabled) {
        this.enabled = true;
        this.persistent = true;
        this.enabled = enabled;
    }

    public static HttpSettings create() {
        return HttpSettings.create(false);
    }

    public static HttpSettings create(boolean enabled) {
        return new HttpSettings(enabled);
    }

    public String getTag() {
        return this.tag;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isPersistent() {
        return this.persistent;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setRetryEnabled(boolean retryEnabled) {
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

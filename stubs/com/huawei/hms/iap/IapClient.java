/*
 * Stand-in for HMS's IapClient, over a store kept in memory. createPurchaseIntent gives a status
 * whose resolution is the payment screen (ACTION_PURCHASE); parsePurchaseResultInfoFromIntent
 * answers cancelled (60000) unless a test called Iap.setTestPurchase for that product: then 0,
 * with the purchase data JSON signed (SHA256WithRSA, Base64) by the test's store key, and the
 * purchase is owned until consumeOwnedPurchase consumes it by its token.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapClient {
    public static final String ACTION_PURCHASE = "com.huawei.hms.iap.PURCHASE";
    public static final int RETURN_SUCCESS = 0;
    public static final int RETURN_CANCELED = 60000;
    public static final int RETURN_PARAM_ERROR = 60001;
    public static final int RETURN_NOT_OWNED = 60052;

    /** Purchases a test has allowed, by product id: {orderId, storeKey}. */
    private static final Map<String, Object[]> approved = new HashMap<>();
    /** Bought and not yet consumed, by purchase token: {data, signature}. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    /** The purchase whose payment screen was last asked for. */
    private static PurchaseIntentReq pending;

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    static synchronized void approve(String productId, String orderId, PrivateKey storeKey) {
        approved.put(productId, new Object[]{orderId, storeKey});
    }

    static synchronized void clear() {
        approved.clear();
        owned.clear();
        pending = null;
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (req == null || TextUtils.isEmpty(req.getProductId())) {
            return Task.fromException(new IapApiException(new Status(RETURN_PARAM_ERROR, "productId is empty")));
        }
        synchronized (IapClient.class) {
            pending = req;
        }
        Intent intent = new Intent(ACTION_PURCHASE)
                .putExtra("productId", req.getProductId())
                .putExtra("priceType", req.getPriceType())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.fromResult(new PurchaseIntentResult(new Status(RETURN_SUCCESS, "success", intent)));
    }

    /**
     * Ignores data and settles the last pending request instead, while HMS reads the result from
     * the intent that the payment screen returned.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        synchronized (IapClient.class) {
            PurchaseIntentReq req = pending;
            pending = null;
            Object[] approval = req == null ? null : approved.remove(req.getProductId());
            if (approval == null) {
                return new PurchaseResultInfo(RETURN_CANCELED, null, null);
            }
            try {
                String token = UUID.randomUUID().toString();
                String json = new JSONObject()
                        .put("orderId", approval[0])
                        .put("packageName", activity.getPackageName())
                        .put("productId", req.getProductId())
                        .put("kind", req.getPriceType())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", req.getDeveloperPayload())
                        .put("purchaseToken", token)
                        .toString();
                Signature s = Signature.getInstance("SHA256WithRSA");
                s.initSign((PrivateKey) approval[1]);
                s.update(json.getBytes(StandardCharsets.UTF_8));
                String signature = Base64.getEncoder().encodeToString(s.sign());
                owned.put(token, new String[]{json, signature});
                return new PurchaseResultInfo(RETURN_SUCCESS, json, signature);
            } catch (Exception e) {
                throw new IllegalStateException("cannot sign the test purchase", e);
            }
        }
    }

    /**
     * Ignores req, so every owned purchase is listed whatever its price type, while HMS lists only
     * those of the requested price type.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        synchronized (IapClient.class) {
            for (String[] p : owned.values()) {
                data.add(p[0]);
                signatures.add(p[1]);
            }
        }
        return Task.fromResult(new OwnedPurchasesResult(data, signatures));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        String[] p;
        synchronized (IapClient.class) {
            p = req == null || req.getPurchaseToken() == null ? null : owned.remove(req.getPurchaseToken());
        }
        if (p == null) {
            return Task.fromException(new IapApiException(new Status(RETURN_NOT_OWNED, "purchase not owned")));
        }
        return Task.fromResult(new ConsumeOwnedPurchaseResult(p[0], p[1]));
    }
}

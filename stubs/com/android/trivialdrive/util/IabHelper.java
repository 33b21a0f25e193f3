/*
 * Stand-in for the TrivialDrive sample's IabHelper (Play in-app billing). The store here sells
 * nothing by itself: setup succeeds, an inventory query lists the asked skus and only purchases
 * still owned, and a purchase flow (the store screen started for a result) ends "not bought".
 * Only a test's own setTestPurchase(sku, orderId, storeKey) lets the next flow for that sku end
 * bought: the purchase JSON is signed with storeKey and, as the real helper does, checked against
 * the public key given here. consumeAsync consumes an owned purchase.
 */
package com.android.trivialdrive.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_PAYLOAD = "developerPayload";

    static final int RESPONSE_OK = 0;
    private static final int RESPONSE_ERROR = 6;
    private static final int RESPONSE_ITEM_NOT_OWNED = 8;
    private static final int VERIFICATION_FAILED = -1003;
    private static final int USER_CANCELLED = -1005;
    private static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Purchases a test has allowed, by sku: {orderId, storeKey}. */
    private static final Map<String, Object[]> approved = new HashMap<>();
    /** Bought and not yet consumed, by sku. */
    private static final Map<String, Purchase> owned = new HashMap<>();

    private final Context context;
    private final String publicKey;
    private boolean debug;
    private boolean setupDone;
    private int pendingRequestCode = -1;
    private String pendingSku;
    private String pendingPayload;
    private OnIabPurchaseFinishedListener pendingListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    /** Test hook: the next purchase flow for sku ends bought with this order id, signed with storeKey. */
    public static synchronized void setTestPurchase(String sku, String orderId, PrivateKey storeKey) {
        approved.put(sku, new Object[]{orderId, storeKey});
    }

    /** Test hook: forget allowed and owned purchases. */
    public static synchronized void clearTestPurchases() {
        approved.clear();
        owned.clear();
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /**
     * Setup finishes at once on the calling thread with OK, unlike the real helper, which binds to
     * the Play billing service and reports back later.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        logDebug("Setup done");
        listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
    }

    /**
     * Runs synchronously, with sku details built from the sku alone and purchases taken from the
     * static owned map. The real helper queries the store on a background thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.addSkuDetails(new SkuDetails(sku));
            }
        }
        synchronized (IabHelper.class) {
            for (Purchase p : owned.values()) {
                inventory.addPurchase(p);
            }
        }
        listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        pendingRequestCode = requestCode;
        pendingSku = sku;
        pendingPayload = extraData;
        pendingListener = listener;
        logDebug("Launching buy intent for " + sku);
        // Starts a plain ACTION_PURCHASE intent, not the buy intent that the real helper gets from
        // the billing service.
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku).putExtra(EXTRA_PAYLOAD, extraData), requestCode);
    }

    /**
     * The data intent is ignored: the outcome depends only on resultCode and the approvals set
     * through setTestPurchase. The real helper reads the response code and purchase data from that
     * intent.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        pendingRequestCode = -1;

        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
            return true;
        }
        Object[] approval;
        synchronized (IabHelper.class) {
            approval = approved.remove(pendingSku);
        }
        if (approval == null) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Item not purchased: " + pendingSku), null);
            return true;
        }
        Purchase purchase;
        try {
            String json = new JSONObject()
                    .put("orderId", approval[0])
                    .put("packageName", context.getPackageName())
                    .put("productId", pendingSku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", pendingPayload)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            purchase = new Purchase(json, sign(json, (PrivateKey) approval[1]));
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Failed to make purchase: " + e), null);
            return true;
        }
        if (!verify(purchase.getOriginalJson(), purchase.getSignature())) {
            listener.onIabPurchaseFinished(new IabResult(VERIFICATION_FAILED, "Signature verification failed for sku " + pendingSku), null);
            return true;
        }
        synchronized (IabHelper.class) {
            owned.put(purchase.getSku(), purchase);
        }
        logDebug("Purchase successful: " + purchase);
        listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), purchase);
        return true;
    }

    /**
     * Consumes synchronously against the static owned map, where the real helper calls the store
     * on a background thread.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        boolean consumed;
        synchronized (IabHelper.class) {
            Purchase p = owned.get(purchase.getSku());
            consumed = p != null && p.getToken().equals(purchase.getToken());
            if (consumed) {
                owned.remove(purchase.getSku());
            }
        }
        listener.onConsumeFinished(purchase, consumed
                ? new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(RESPONSE_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
    }

    private static String sign(String data, PrivateKey key) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key);
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    private boolean verify(String data, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(key);
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}

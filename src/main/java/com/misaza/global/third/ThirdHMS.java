/*
 * Handles Huawei in-app purchase of consumable products. pay stores the order and the verification
 * public key, taken from the order payload, then requests a purchase intent and launches its
 * checkout screen with request code 87962. The host forwards the result to onActivityResult. That
 * method verifies the RSA signature of the purchase data and consumes it; on a failed or
 * already-owned result it falls back to queryOwnedPurchases, which verifies and consumes each
 * owned consumable. Every outcome reaches the PayResultCallback saved by pay, posted through
 * ClickThrottle. pay must therefore run first, because publicKey, payInfo and callback are all set
 * there.
 */
package com.misaza.global.third;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.widget.Toast;

import com.misaza.global.R;
import com.misaza.global.model.PayRequestResponse;
import com.misaza.global.third.data.PayDetails;
import com.misaza.global.third.listener.PayOrderCallback;
import com.misaza.global.third.listener.PayResultCallback;
import com.misaza.global.util.AppLogger;
import com.misaza.global.util.ClickThrottle;
import com.misaza.global.util.ResourceIds;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.log.common.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import org.json.JSONException;

/**
 * 华为 HMS 内购
 *
 */
public class ThirdHMS extends BaseThird {
    private static final String TAG = ThirdHMS.class.getName();
    Activity activity2;
    //充值相关

    private static String publicKey = "";
    /**
     * Holds the purchase state last parsed in consumePurchase; the consume success listener copies
     * it into PayDetails as the code.
     */
    int purchaseState = 0;
    /**
     * Holds the order from the latest pay call; the consume success listener reads its amount and
     * order number.
     */
    PayRequestResponse payInfo;

    /**
     * Receives all asynchronous outcomes. It stays null until a pay call gets past the public key
     * check, so every posted runnable checks it for null first.
     */
    PayResultCallback callback;

    /**
     * activity2 keeps the Activity passed to the base class; the IAP client, toasts and posted
     * runnables all use it.
     */
    public ThirdHMS(Activity activity) {
        super(activity);
        activity2 = activity;

    }

    /**
     * RSA验签（APP端也可根据此签名验证支付是否成功）
     *
     */
    public static boolean verifySignature(String content, String sign, String publicKey) {
        // A missing sign or key gives false before any crypto work. Otherwise the key string is
        // Base64-decoded as an X.509 RSA public key, and the signature is checked with SHA-256
        // over the UTF-8 bytes of content.
        if (sign == null) {
            return false;
        }

        if (publicKey == null) {
            return false;
        }

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(publicKey);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return false;
    }

    /**
     * Nothing is read from the factory params; the only setting HMS needs, the public key, arrives
     * with each order in pay.
     */
    @Override
    void configure(Map<String, Object> map) {


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        try {
            AppLogger.info("hms onActivityResult" + " requestCode:" + requestCode + ",resultCode:" + resultCode);
            // Results with any other request code are ignored, so the host can forward every
            // activity result here.
            if (requestCode == 87962) { // 支付请求码
                if (data == null) {
                    ClickThrottle.post(activity2, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onPayError(getType(), "data is null");
                            }
                        }
                    });

                    return;
                }
                // Parsing can throw; that exception, like any other below, is reported through
                // onPayError with its message.
                PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity2).parsePurchaseResultInfoFromIntent(data);

                switch (purchaseResultInfo.getReturnCode()) {
                    case 60000:
                        // 用户取消支付流程
                        ClickThrottle.post(activity2, new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPayCancel(getType());
                                }
                            }
                        });

                        break;
                    case -1:
                    case 60051:
                        // 支付失败或商品已拥有时，查询已购未消耗的商品
                        queryOwnedPurchases();
                        break;
                    // Success is reported only after the signature verifies and the consume call
                    // succeeds. A bad signature ends in a verify failed error, and nothing is
                    // consumed.
                    case 0:
                        String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();

                        if ( verifySignature(inAppPurchaseData, purchaseResultInfo.getInAppDataSignature(), publicKey)) {
                            consumePurchase(inAppPurchaseData, false);
                        } else {
                            ClickThrottle.post(activity2, new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onPayError(getType(), "verify failed");
                                    }
                                }
                            });

                        }
                        break;
                    // Any return code not listed above reaches the caller as a cancel, not as an
                    // error.
                    default:
                        // 充值失败返回码
                        ClickThrottle.post(activity2, new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPayCancel(getType());
                                }
                            }
                        });
                        break;
                }
            }
        } catch (final Exception ex) {
            ClickThrottle.post(activity2, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPayError(getType(), ex.getMessage());
                    }
                }
            });

        }

    }

    @Override
    public void pay(PayRequestResponse tp, PayResultCallback tsb) {

        try {

            AppLogger.info("hms pay");

            // payInfo and the static publicKey, which all instances share, are replaced before the
            // key is checked, so even a rejected call changes the key used by later verifications.
            payInfo = tp;
            publicKey = payInfo.getPayload();
            if (TextUtils.isEmpty(publicKey)) {
                AppLogger.warn(TAG, "not config [google publicKey]");
                // This error goes directly to tsb on the calling thread instead of through
                // ClickThrottle, and tsb is not stored in callback.
                tsb.onPayError(getType(), "not config [google publicKey]");
                return;
            }

            callback = tsb;
            //内购流程
            PurchaseIntentReq req = new PurchaseIntentReq();
            // HMS App Gallery Console ProductID
            req.setProductId(tp.getGoodsId());

            // developerPayload is Developer-defined information.
            req.setDeveloperPayload(tp.getHgOrderNum());
            // 0: consumable
            req.setPriceType(0);
            // Call the "createPurchaseIntent" API to obtain Intent.
            Task<PurchaseIntentResult> task = Iap.getIapClient(activity2).createPurchaseIntent(req);
            // Check the return result.
            task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                @Override
                public void onSuccess(PurchaseIntentResult result) {
                    AppLogger.info("hms pay...success");
                    Status status = result.getStatus();
                    // The checkout screen is launched only when the status carries a resolution;
                    // without one, this success path reports nothing further.
                    if (status.hasResolution()) {
                        try {
                            // 87962 is the request code checked in onActivityResult.
                            status.startResolutionForResult(activity2, 87962);

                        } catch (IntentSender.SendIntentException exp) {
                        }

                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    AppLogger.info("hms pay...failure");
                    // For IAP failures the caller gets the numeric status code converted to a
                    // string; any other exception gets a fixed message.
                    if (e instanceof IapApiException) {
                        IapApiException apiException = (IapApiException) e;
                        Status status = apiException.getStatus();
                        int returnCode = apiException.getStatusCode();

                        AppLogger.info("hms pay...failure" + " returnCode:" + returnCode);
                        final int finalReturnCode = returnCode;
                        ClickThrottle.post(activity2, new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPayError(getType(), String.valueOf(finalReturnCode));
                                }
                            }
                        });

                    } else {
                        //Other external errors
                        ClickThrottle.post(activity2, new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPayError(getType(), "Other external errors");
                                }
                            }
                        });

                    }
                }
            });
        } catch (final Exception ex) {

        }

    }

    /**
     * HMS offers no login: the method does nothing and never invokes the callback.
     */
    @Override
    public void login(PayOrderCallback callback) {

    }

    // isCheckHistoryOrder 为 true 时表示消耗查询到的历史订单
    public void consumePurchase(String inAppPurchaseData, boolean isCheckHistoryOrder) {

        AppLogger.info("hms consumeOwnedPurchase");
        // If the JSON cannot be parsed, purchaseToken stays empty and purchaseState keeps its
        // previous value, yet the consume request is still sent.
        String purchaseToken = "";

        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
            purchaseState = inAppPurchaseDataBean.getPurchaseState();

        } catch (JSONException e) {

        }

        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity2).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Obtain the result for consuming the product.

                final PayDetails payDetails = new PayDetails();
                // PayDetails combines the consume result (its signature and purchase data) with
                // payInfo from the last pay call, so payInfo must already be set when a consume
                // succeeds.
                payDetails.setCode(purchaseState)
                        .setOrderId(result.getDataSignature())
                        .setGoodsName(result.getConsumePurchaseData())
                        .setAmount(payInfo.getAmount())
                        .setCurrency(payInfo.getHgOrderNum());

                AppLogger.info("消耗成功！");

                ClickThrottle.post(activity2, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPaySuccess(getType(), payDetails);
                        }

                        // isCheckHistoryOrder is true only for purchases found by
                        // queryOwnedPurchases. Those purchases also show a toast, a success one
                        // here and a failure one below, telling the user the outcome of the
                        // earlier order.
                        if (isCheckHistoryOrder) {
                            if (null != activity2) {
                                Toast.makeText(activity2, activity2.getString(ResourceIds.getId(activity2, R.string.hg_str_last_order_success)), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                }

                // 消耗失败
                ClickThrottle.post(activity2, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // A consume failure reports a localized message looked up through
                            // ResourceIds, not the IAP status code.
                            callback.onPayError(getType(), activity2.getString(ResourceIds.getId(activity2, R.string.hg_str_recharge_gg_err_pay)));
                        }

                        if (isCheckHistoryOrder) {
                            if (null != activity2) {
                                Toast.makeText(activity2, activity2.getString(ResourceIds.getId(activity2, R.string.hg_str_last_order_failed)), Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });
            }
        });
    }

    public ThirdType getType() {
        return ThirdType.HMS;
    }

    /**
     * Requests owned but unconsumed consumables (price type 0), using the activity held by
     * BaseThird.
     */
    public void queryOwnedPurchases() {
        try {

            AppLogger.info("hms obtainOwnedPurchases");

            OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
            // PriceType: 0: consumable; 1: non-consumable; 2: auto-renewable subscription
            ownedPurchasesReq.setPriceType(0);

            Task<OwnedPurchasesResult> task = Iap.getIapClient(getActivity()).obtainOwnedPurchases(ownedPurchasesReq);

            task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
                @Override
                public void onSuccess(OwnedPurchasesResult result) {
                    // A null or empty purchase list posts an error to the callback and consumes
                    // nothing.
                    if (null != result && null != result.getInAppPurchaseDataList() && !result.getInAppPurchaseDataList().isEmpty()) {
                        for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                            String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                            // The data list and the signature list are read at the same index i,
                            // so signature i must belong to purchase i. Each verified item starts
                            // its own consume, so one query can produce several onPaySuccess
                            // calls.
                            String inAppSignature = result.getInAppSignature().get(i);

                            // Check the signatures one by one; only verified purchases are consumed.
                            if (verifySignature(inAppPurchaseData, inAppSignature, publicKey)) {
                                consumePurchase(inAppPurchaseData, true);
                            } else {
                                ClickThrottle.post(activity2, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onPayError(getType(), "purchase data list is null");
                                        }
                                    }
                                });

                            }
                        }
                    } else {
                        ClickThrottle.post(activity2, new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPayError(getType(), "verify failed");
                                }
                            }
                        });
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (e instanceof IapApiException) {
                        IapApiException apiException = (IapApiException) e;
                        Status status = apiException.getStatus();
                        int returnCode = apiException.getStatusCode();
                    }
                }
            });
        } catch (Exception e) {

        }
    }


}

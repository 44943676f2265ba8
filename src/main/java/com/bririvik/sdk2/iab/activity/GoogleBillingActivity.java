/*
 * Drives one Google Play in-app purchase inside a dedicated activity. Callers start it through
 * buyItem with an item code, an optional extra parameter and an optional key, and init wires an
 * InAppHelper to three callbacks. Once the inventory query succeeds, consumables the user already
 * owns are consumed, and then the requested item is bought. A bought consumable is parked in
 * m_mapPendingConsumePurchase by SKU and consumed, while any other item goes straight to
 * verification. Verification travels as a VerifyBillingDesc message to handleVerifyMessage, which
 * completes the purchase through StoreManager on a worker thread and reports through
 * sendResultMessage.
 */
package com.bririvik.sdk2.iab.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.bririvik.sdk2.activity.BillingBaseActivity;
import com.bririvik.sdk2.iab.google.InAppHelper;
import com.bririvik.sdk2.iab.google.util.IabHelper;
import com.bririvik.sdk2.iab.google.util.IabResult;
import com.bririvik.sdk2.iab.google.util.Inventory;
import com.bririvik.sdk2.iab.google.util.Purchase;
import com.bririvik.sdk2.iab.google.util.SkuDetails;
import com.bririvik.sdk2.result.RequestResultData;
import com.bririvik.sdk2.store.StoreManager;
import com.bririvik.sdk2.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleBillingActivity extends BillingBaseActivity {
    private static final String TAG = "sdk2.iab.activity.GoogleBillingActivity";

    private static final String PICTO_BILLING_VER = "1.0";

    /**
     * sdk ver
     */
    public static String getVersion() {
        return PICTO_BILLING_VER;
    }

    /**
     * Starts the purchase activity without a key, so m_strCipherKey stays null and the verify step
     * sends an empty key.
     */
    public static void buyItem(Activity activity, String strItemCode,
            String strInAppExtraParam) {
        Intent i = new Intent(activity, GoogleBillingActivity.class);
        i.putExtra("item_code", strItemCode);
        i.putExtra("inapp_ex_param", strInAppExtraParam);
        activity.startActivity(i);
    }

    /**
     * Same as the other overload, but also passes the key under the extra name that onCreate
     * reads. This literal must stay equal to EXTRA_KEY_CIPHER_KEY.
     */
    public static void buyItem(Activity activity, String strItemCode,
            String strInAppExtraParam, String strDecryptKey) {
        Intent i = new Intent(activity, GoogleBillingActivity.class);
        i.putExtra("item_code", strItemCode);
        i.putExtra("inapp_ex_param", strInAppExtraParam);
        i.putExtra("cipherKey", strDecryptKey);
        activity.startActivity(i);
    }

    private static final String EXTRA_KEY_CIPHER_KEY = "cipherKey";

    private InAppHelper m_inAppHelper;

    /**
     * Bundles what the server verification needs: the purchase plus the signed data and signature
     * taken from the purchase callback.
     */
    class VerifyBillingDesc {
        public Purchase m_purchase;
        public String m_strSignature;
        public String m_strSignedData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the activity was started through the three-argument buyItem.
        m_strCipherKey = getIntent().getStringExtra(EXTRA_KEY_CIPHER_KEY);
    }

    @Override
    protected void init() {
        super.init();

        // Keyed by SKU, so a second pending purchase of the same SKU replaces the first entry if
        // its consumption has not finished yet.
        m_mapPendingConsumePurchase = new HashMap<String, GoogleBillingActivity.VerifyBillingDesc>();

        m_inAppHelper = new InAppHelper();
        m_inAppHelper.init(this, new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                LogUtil.d(TAG, "Query inventory finished.");

                // Is it a failure?
                if (result.isFailure()) {
                    LogUtil.d(TAG, "Failed to query inventory: " + result);
                    sendResultMessage(-4, 1, result.getResponse(), null);
                    return;
                }

                // Leftover consumables are consumed before the new purchase starts. They have no
                // entry in the pending map, so the consume callback consumes them without sending
                // them for verification.
                consumeConsumableItems(inventory);
                buyItem();
                LogUtil.d(TAG, "Query inventory was successful.");
            }
        }, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase,
                    SkuDetails details, String strSignedData, String strSignature) {
                LogUtil.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase
                        + ", details: " + details);

                if (result.isFailure()) {
                    LogUtil.d(TAG, "Error purchasing: " + result);
                    sendResultMessage(-4, 1, result.getResponse(), null);
                    return;
                }

                // A consumable is consumed before it is verified. Its signed data and signature
                // are stored so the consume callback can find them by SKU.
                if (StoreManager.isConsumableItem(purchase.getSku())) {

                    VerifyBillingDesc desc = new VerifyBillingDesc();
                    desc.m_purchase = purchase;
                    desc.m_strSignedData = strSignedData;
                    desc.m_strSignature = strSignature;

                    m_mapPendingConsumePurchase.put(purchase.getSku(), desc);

                    List<Purchase> purchases = new ArrayList<Purchase>();
                    purchases.add(purchase);

                    m_inAppHelper.consumeItemSync(purchases);
                } else {
                    sendVerifyMessage(purchase, strSignedData, strSignature);
                }

                LogUtil.d(TAG, "Purchase successful.");
            };
        }, new IabHelper.OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                // Purchases and results are paired by index, so results.get(i) is the outcome for
                // purchases.get(i).
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);

                    LogUtil.d(TAG, "Consumption finished. Purchase: " + purchase
                            + ", result: " + results.get(i));

                    VerifyBillingDesc desc = m_mapPendingConsumePurchase.get(purchase.getSku());

                    if (results.get(i).isSuccess()) {
                        // consumed; verify the pending purchase with the server
                        if (desc != null) {
                            sendVerifyMessage(purchase, desc.m_strSignedData, desc.m_strSignature);
                            // The entry is removed once verification is queued, so a later consume
                            // of the same SKU will not verify it again.
                            m_mapPendingConsumePurchase.remove(purchase.getSku());
                        }
                        LogUtil.d(TAG, "Consumption successful. Provisioning.");
                    } else {
                        // A failed consume reports an error, including for leftover items consumed
                        // during the inventory step.
                        sendResultMessage(-4, 1, results.get(i).getResponse(), null);
                        LogUtil.d(TAG, "Error while consuming: " + results.get(i));
                    }
                }

                LogUtil.d(TAG, "End consumption flow.");
            }
        });
    }

    @Override
    protected void handleVerifyMessage(Message msg) {
        super.handleVerifyMessage(msg);

        // The cast relies on sendVerifyMessage being the sender of messages with this payload.
        final VerifyBillingDesc desc = (VerifyBillingDesc) msg.obj;

        // The store completion call runs off the main thread, and its outcome is posted back
        // through sendResultMessage.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                String strResult = null;
                String strCipherKey = "";
                // A null key is replaced by an empty string before the store call.
                if (m_strCipherKey != null) {
                    strCipherKey = m_strCipherKey;
                }

                strResult = StoreManager.completePurchaseForGoogle(getApplicationContext(), strCipherKey,
                        desc.m_purchase.getSku(), desc.m_strSignedData, desc.m_strSignature,
                        m_strInAppExtraParam);

                // A null result from StoreManager is reported as a failure.
                if (strResult != null) {
                    sendResultMessage(new RequestResultData(strResult, desc.m_purchase.getOrderId(), desc.m_purchase.getSku()));
                } else {
                    sendResultMessage(-3, 1, 0, null);
                }
            }
        });

        t.start();
    }

    @Override
    protected boolean handleActivityResult(int nRequestCode, int nResultCode, Intent data) {
        if (m_inAppHelper != null) {
            // The helper decides whether the result belongs to its purchase flow. After onDestroy
            // the helper is null, so this returns false.
            return m_inAppHelper.onActivityResult(nRequestCode, nResultCode, data);
        }

        return false;
    }

    private void buyItem() {
        // check the item is registered in the store
        int nItemIdx = StoreManager.findItemIndexByItemCode(m_strItemCode);
        // Item codes the store does not know are rejected without contacting the billing service.
        if (nItemIdx == -1) {
            sendResultMessage(-2, 1, 0, null);
        } else {
            m_inAppHelper.buyItemAsync(m_strItemCode);
        }
    }

    private void sendVerifyMessage(Purchase purchase, String strSignedData,
            String strSignature) {
        // Posts with what code 1 to m_purchaseResultHandler. A fresh descriptor is built, so the
        // message does not share the pending-map entry.
        Message msg = Message.obtain(m_purchaseResultHandler, 1);
        VerifyBillingDesc verifyDesc = new VerifyBillingDesc();
        verifyDesc.m_purchase = purchase;
        verifyDesc.m_strSignedData = strSignedData;
        verifyDesc.m_strSignature = strSignature;

        msg.obj = verifyDesc;
        m_purchaseResultHandler.sendMessage(msg);
    }

    private void consumeConsumableItems(Inventory inventory) {
        List<Purchase> unmanagedPurchases = new ArrayList<Purchase>();

        List<Purchase> purchases = inventory.getAllPurchases();

        // Collects only SKUs that StoreManager marks as consumable. The list may be empty and is
        // still passed to the helper.
        for (Purchase purchase : purchases) {
            if (StoreManager.isConsumableItem(purchase.getSku())) {
                unmanagedPurchases.add(purchase);
            }
        }

        m_inAppHelper.consumeItemSync(unmanagedPurchases);
    }

    private HashMap<String, VerifyBillingDesc> m_mapPendingConsumePurchase;

    protected String m_strCipherKey;

    @Override
    protected void onDestroy() {
        // The helper is released before the base teardown and then nulled, so later activity
        // results are ignored.
        if (m_inAppHelper != null) {
            m_inAppHelper.destroy();
            m_inAppHelper = null;
        }
        super.onDestroy();
    }
}

package com.google.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

/**
 * For tests only: a store helper whose launched purchases come back paid, with "GPA." order ids. A paid
 * "inapp" purchase stays owned until it is consumed. PayTest puts it in place of the helper that
 * com.google.pay.a holds.
 */
public class PaidStoreHelper extends IabHelper {
    private static int orderCount = 0;

    public PaidStoreHelper(Activity activity) {
        super(activity, "test-key");
        startSetup();
    }

    @Override
    public void a(Activity activity, String sku, String itemType, c listener, String payload)
            throws IabAsyncInProgressException {
        b();
        a("launchPurchaseFlow");
        b("launchPurchaseFlow");
        final Purchase purchase;
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA.test-" + (++orderCount))
                    .put("packageName", activity.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", UUID.randomUUID().toString());
            purchase = new Purchase(itemType, json.toString(), "");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        if ("inapp".equals(itemType)) {
            synchronized (OWNED) {
                OWNED.add(purchase);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            flagEndAsync();
            listener.a(BILLING_RESPONSE_RESULT_OK, purchase);
        });
    }
}

// Stand-in for Google Play billing's store helper: not the real library; sets IabHelper up and reports through b.
package com.google.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.util.Log;

import java.util.List;

public class a {
    /** Error code given to the price listener when a query cannot start. */
    public static final int QUERY_ERROR = -1000;

    public Activity a;
    public b b;
    /** Log tag. */
    public String c = "IabHelper";
    /** Purchase-update receiver; the stand-in registers none. */
    public BroadcastReceiver d;
    public IabHelper e;
    /** Told the prices of a product query. */
    public c f;

    /** Query listener: details go to f; owned purchases asked by b() go to b.b(Purchase). */
    public IabHelper.b g = new IabHelper.b() {
        public void a(List<Purchase> owned, List<IabHelper.SkuDetails> details) {
            if (details == null) {
                for (Purchase purchase : owned) {
                    b.b(purchase);
                }
                return;
            }
            if (f == null) {
                return;
            }
            if (details.isEmpty()) {
                f.a();
                return;
            }
            for (IabHelper.SkuDetails item : details) {
                f.a(item.priceMicros, item.currency, item.title, item.sku);
            }
        }

        public void a(String error) {
            if (f != null) {
                f.a(QUERY_ERROR, error);
            }
        }
    };

    /** Consume listener. */
    public IabHelper.a i = new IabHelper.a() {
        public void a(Purchase purchase, int response) {
            if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                b.a(purchase);
            } else {
                b.a(response, "consume failed");
            }
        }
    };

    /** Purchase listener. */
    public IabHelper.c j = new IabHelper.c() {
        public void a(int response, Purchase purchase) {
            if (response == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
                b.b();
                return;
            }
            if (response != IabHelper.BILLING_RESPONSE_RESULT_OK) {
                b.a(response);
                return;
            }
            OrderParam orderParam = new OrderParam();
            orderParam.purchaseData = purchase.getOriginalJson();
            orderParam.dataSignature = purchase.getSignature();
            orderParam.responseCode = response;
            orderParam.resultCode = Activity.RESULT_OK;
            orderParam.currBuyType = purchase.getItemType();
            b.a(orderParam);
        }
    };

    public a(Activity activity, String publicKey, b listener) {
        a = activity;
        b = listener;
        e = new IabHelper(activity, publicKey);
        if (!e.startSetup()) {
            b.a();
            return;
        }
        b();
    }

    /** Whether the helper is set up. */
    public boolean a() {
        return e != null && e.setupDone;
    }

    /** Queries the owned purchases; each is handed to b.b(Purchase). */
    public void b() {
        try {
            e.a(false, null, null, g);
        } catch (IabHelper.IabAsyncInProgressException ex) {
            Log.e(c, ex.toString());
        }
    }
}

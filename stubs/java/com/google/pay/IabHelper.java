// Stand-in for Google Play billing's helper: not the real library; a local store with a small catalog where nobody pays.
//
// Catalog: addProduct(sku, title, priceMicros, currency) fills it, as a game's store listing would; a product
// query answers the listed skus found in it. Purchase: there is no store screen and the stand-in sells nothing,
// so a(Activity, ...) answers its own purchase later on the main thread through the result handler
// a(int, int, Intent), and every result handed to that handler ends as the user cancelling. The owned list
// holds the "inapp" purchases that the inventory query reports, until they are consumed; nothing here adds to it.
package com.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int RC_REQUEST = 10001;
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, SkuDetails> CATALOG = new LinkedHashMap<>();
    static final List<Purchase> OWNED = new ArrayList<>();

    /** Item type of the purchase being launched. */
    public String p;

    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    boolean setupDone = false;
    private boolean disposed = false;
    private String asyncOperation;
    private c purchaseListener;

    public IabHelper(Context context, String publicKey) {
        this.publicKey = publicKey;
    }

    /** Lists a product of the store, e.g. addProduct("gold_100", "100 gold", 990000, "USD") for 0.99 USD. */
    public static void addProduct(String sku, String title, long priceMicros, String currency) {
        synchronized (CATALOG) {
            CATALOG.put(sku, new SkuDetails(sku, title, priceMicros, currency));
        }
    }

    /** Setup succeeds when there is a public key to check purchases with. */
    boolean startSetup() {
        setupDone = !TextUtils.isEmpty(publicKey);
        return setupDone;
    }

    /** Disposes of the helper. */
    public void a() {
        disposed = true;
        setupDone = false;
        purchaseListener = null;
    }

    /** Checks that the helper was not disposed of. */
    public void b() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    /** Checks that the setup is done before the operation. */
    public void a(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IabHelper is not set up. Can't perform operation: " + operation);
        }
    }

    /** Marks the start of an asynchronous operation; only one runs at a time. */
    public synchronized void b(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    /** Launches a purchase of sku; the answer comes through a(int, int, Intent) (see the top of the file). */
    public void a(Activity activity, String sku, String itemType, c listener, String payload)
            throws IabAsyncInProgressException {
        b();
        a("launchPurchaseFlow");
        b("launchPurchaseFlow");
        purchaseListener = listener;
        mainHandler.post(() -> a(RC_REQUEST, Activity.RESULT_CANCELED, null));
    }

    /** Handles the purchase's result as the user cancelling; false when it is not the answer to a launched purchase. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_REQUEST || purchaseListener == null) {
            return false;
        }
        c listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();
        listener.a(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
        return true;
    }

    /**
     * Queries the store: the owned "inapp" purchases and, when querySkuDetails, the catalog's details of
     * the given skus (null details otherwise). The answer comes later on the main thread.
     */
    public void a(boolean querySkuDetails, List<String> inappSkus, List<String> subsSkus, final b listener)
            throws IabAsyncInProgressException {
        b();
        a("queryInventory");
        b("refresh inventory");
        final List<Purchase> owned;
        synchronized (OWNED) {
            owned = new ArrayList<>(OWNED);
        }
        final List<SkuDetails> details = querySkuDetails ? new ArrayList<>() : null;
        if (querySkuDetails) {
            List<String> skus = new ArrayList<>();
            if (inappSkus != null) {
                skus.addAll(inappSkus);
            }
            if (subsSkus != null) {
                skus.addAll(subsSkus);
            }
            synchronized (CATALOG) {
                for (String sku : skus) {
                    if (CATALOG.containsKey(sku)) {
                        details.add(CATALOG.get(sku));
                    }
                }
            }
        }
        flagEndAsync();
        mainHandler.post(() -> listener.a(owned, details));
    }

    /** Consumes an owned purchase (called on IabHelper$3's thread). */
    int consume(Purchase purchase) {
        synchronized (OWNED) {
            boolean owned = OWNED.removeIf(item -> item.getToken().equals(purchase.getToken()));
            return owned ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        }
    }

    /** A product of the catalog. */
    public static final class SkuDetails {
        public final String sku;
        public final String title;
        public final long priceMicros;
        public final String currency;

        SkuDetails(String sku, String title, long priceMicros, String currency) {
            this.sku = sku;
            this.title = title;
            this.priceMicros = priceMicros;
            this.currency = currency;
        }
    }

    /** Told when a consume has finished. */
    public interface a {
        void a(Purchase purchase, int response);
    }

    /** Told the answer of a query, or an error text. */
    public interface b {
        void a(List<Purchase> owned, List<SkuDetails> details);

        void a(String error);
    }

    /** Told when a purchase has finished (purchase is null unless response is OK). */
    public interface c {
        void a(int response, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}

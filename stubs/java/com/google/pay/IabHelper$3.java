// Stand-in for Google Play billing's consume task: not the real library; consumes purchases on its own thread.
package com.google.pay;

import android.os.Handler;

import java.util.List;

public class IabHelper$3 implements Runnable {
    private final IabHelper helper;
    private final List<Purchase> purchases;
    private final IabHelper.a listener;
    private final Handler handler;

    public IabHelper$3(IabHelper helper, List<Purchase> purchases, IabHelper.a listener, Handler handler) {
        this.helper = helper;
        this.purchases = purchases;
        this.listener = listener;
        this.handler = handler;
    }

    /** Each result goes to the listener on the handler's thread; the helper is free again afterwards. */
    @Override
    public void run() {
        for (final Purchase purchase : purchases) {
            final int response = helper.consume(purchase);
            handler.post(() -> listener.a(purchase, response));
        }
        helper.flagEndAsync();
    }
}

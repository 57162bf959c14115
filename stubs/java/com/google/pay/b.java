// Stand-in for Google Play billing's store helper listener: not the real library; how a reports to the pay code.
package com.google.pay;

public abstract class b {
    /** The setup failed. */
    public abstract void a();

    /** A failure status code (10008, 10009, 10011 from the launch; store response codes otherwise). */
    public abstract void a(int code);

    /** A paid purchase, to verify with the server. */
    public abstract void a(OrderParam orderParam);

    /** A verified purchase was consumed: the pay succeeded. */
    public abstract void a(Purchase purchase);

    /** An owned purchase found outside a pay flow, to verify and consume. */
    public abstract void b(Purchase purchase);

    /** The user cancelled the purchase. */
    public void b() {
    }

    /** The owned purchases should be queried again. */
    public void c() {
    }

    /** A failure with its text. */
    public void a(int code, String message) {
    }
}

// Stand-in for Google Play billing's price listener: not the real library; told a product query's answer.
package com.google.pay;

public interface c {
    /** None of the asked products is in the store. */
    void a();

    /** The query failed. */
    void a(int code, String message);

    /** A product's price (in millionths of the currency unit), currency, title and id. */
    void a(long priceMicros, String currency, String title, String productId);
}

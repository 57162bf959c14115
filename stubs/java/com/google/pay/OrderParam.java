// Stand-in for Google Play billing's paid order: not the real library; what the server is asked to verify.
package com.google.pay;

public class OrderParam {
    /** The purchase data JSON (its developerPayload is the order id). */
    public String purchaseData;
    public String dataSignature;
    /** The store's response code, 0 for a paid purchase. */
    public int responseCode;
    /** The purchase screen's activity result code. */
    public int resultCode;
    /** "inapp" or "subs". */
    public String currBuyType;

    public boolean isInapp() {
        return "inapp".equals(currBuyType);
    }

    @Override
    public String toString() {
        return purchaseData == null ? "" : purchaseData;
    }
}

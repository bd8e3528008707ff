/*
 * Holds one purchase record: type, sku, token and purchase time are fixed when it is built, while
 * sendTime is the only field callers can overwrite later.
 */
package billing;

public class BillingInfo {
    public final PurchaseType type;
    public final String sku;
    public final String purchaseToken;
    public final long purchaseTime;
    public long sendTime;

    public BillingInfo(final PurchaseType type,
                       final String sku,
                       final String purchaseToken,
                       final long purchaseTime,
                       final long sendTime) {
        this.type = type;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.sendTime = sendTime;
    }

    @Override
    public String toString() {
        // Wraps sku and purchaseToken in single quotes, and a null field prints as null through
        // string concatenation.
        return "BillingInfo{" +
                "type=" + type +
                "sku='" + sku + '\'' +
                "purchaseToken='" + purchaseToken + '\'' +
                "purchaseTime=" + purchaseTime +
                "sendTime=" + sendTime +
                '}';
    }
}

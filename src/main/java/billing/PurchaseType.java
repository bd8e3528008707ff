/*
 * Plain constants with no fields, so they compare by identity.
 */
package billing;

/**
 * The kind of product a purchase record is for.
 */
public enum PurchaseType {
    INAPP,
    SUBS
}

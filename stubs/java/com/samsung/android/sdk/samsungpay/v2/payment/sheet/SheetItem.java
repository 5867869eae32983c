/*
 * Stand-in for the Samsung Pay SDK (not served on Maven Central): only the members the payment
 * library calls. Samsung Pay is not available here: every status and payment answers so.
 */

package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/** One line of an amount box; of its type, amount and format only the type is read. */
public class SheetItem {
    public final SheetItemType a;

    /**
     * Amount and format are dropped here, unlike the SDK's, which keeps them.
     */
    SheetItem(SheetItemType type, double amount, String format) {
        this.a = type;
    }
}

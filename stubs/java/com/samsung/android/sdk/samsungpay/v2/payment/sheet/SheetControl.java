/*
 * Stand-in for the Samsung Pay SDK (not served on Maven Central): only the members the payment
 * library calls. Samsung Pay is not available here: every status and payment answers so.
 */

package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/** A control of a payment sheet: its type and its id. */
public class SheetControl {
    public enum Controltype {
        AMOUNTBOX
    }

    public final Controltype c;
    public final String d;

    SheetControl(Controltype type, String id) {
        this.c = type;
        this.d = id;
    }
}

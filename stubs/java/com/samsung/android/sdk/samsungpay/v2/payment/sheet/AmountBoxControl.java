/*
 * Stand-in for the Samsung Pay SDK (not served on Maven Central): only the members the payment
 * library calls. Samsung Pay is not available here: every status and payment answers so.
 */

package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.ArrayList;
import java.util.List;

/** The amount box of a payment sheet, in one currency. */
public class AmountBoxControl extends SheetControl {
    public final List<SheetItem> a = new ArrayList<SheetItem>();

    /**
     * The currency is dropped here, unlike the SDK's control, which keeps it.
     */
    public AmountBoxControl(String id, String currency) {
        super(Controltype.AMOUNTBOX, id);
    }

    /** Adds the total amount, shown in the given format. */
    public void a(double amount, String format) {
        this.a.add(new SheetItem(SheetItemType.AMOUNT_TOTAL, amount, format));
    }
}

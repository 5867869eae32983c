/*
 * Stand-in for the Samsung Pay SDK (not served on Maven Central): only the members the payment
 * library calls. Samsung Pay is not available here: every status and payment answers so.
 */

package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.ArrayList;
import java.util.List;

/** A payment sheet: its controls. */
public class CustomSheet {
    public final List<SheetControl> a = new ArrayList<SheetControl>();

    /** The control with the given id, or null. */
    public SheetControl a(String id) {
        for (SheetControl control : this.a) {
            if (control.d.equals(id)) {
                return control;
            }
        }
        return null;
    }
}

/*
 * Stand-in for the Samsung Pay SDK (not served on Maven Central): only the members the payment
 * library calls. Samsung Pay is not available here: every status and payment answers so.
 */

package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import java.util.ArrayList;

/** A payment with a custom sheet, made by its builder a_2. */
public class CustomSheetPaymentInfo {
    public enum PaymentProtocol {
        PROTOCOL_3DS
    }

    public enum AddressInPaymentSheet {
        DO_NOT_SHOW
    }

    /** The builder: merchant id, merchant name, order number, protocol, address, brands, flags, sheet. */
    public static class a_2 {
        public String a;
        public String b;
        public String c;
        public PaymentProtocol d;
        public AddressInPaymentSheet e;
        public ArrayList<?> f;
        public boolean h;
        public boolean i;
        public CustomSheet k;
    }

    /**
     * The builder is ignored here, unlike the SDK's, which takes its fields.
     */
    public CustomSheetPaymentInfo(a_2 builder, byte b) {
    }
}

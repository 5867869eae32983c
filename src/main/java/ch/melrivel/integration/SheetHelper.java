package ch.melrivel.integration;

import android.content.Context;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import java.util.ArrayList;
import java.util.List;

import ch.api.client.PaymentItem;

/**
 * Builds the parts of a Samsung Pay payment sheet. Its texts ([0] the amount format, [1] the key
 * of the service type, the amount control's id) stand in the library's hidden string tables,
 * which are blank in this tree.
 */
final class SheetHelper {
    static String amountControlId = "";
    static String[] strings = {"", ""};

    final Context context;
    final String serviceId;

    SheetHelper(Context context, String serviceId) {
        this.context = context;
        this.serviceId = serviceId;
    }

    /** The Samsung Pay card brands of the given methods. */
    static ArrayList<SpaySdk.Brand> toCardBrands(List<PaymentItem> items) {
        // A new list on every call; the given list is not changed.
        ArrayList<SpaySdk.Brand> brands = new ArrayList<SpaySdk.Brand>();
        // A null list throws. Null items and methods other than Visa, Mastercard and Amex are
        // dropped, so the result may be empty.
        for (PaymentItem item : items) {
            if (item == PaymentItem.VISA) {
                brands.add(SpaySdk.Brand.VISA);
            } else if (item == PaymentItem.MASTER_CARD) {
                brands.add(SpaySdk.Brand.MASTERCARD);
            } else if (item == PaymentItem.AMEX) {
                brands.add(SpaySdk.Brand.AMERICANEXPRESS);
            }
        }
        return brands;
    }
}

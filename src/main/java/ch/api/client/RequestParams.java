/*
 * Carries one order's payment data and lets Android pass it between components as a Parcelable.
 * writeToParcel writes merchant reference, order reference, currency, amount, signature and
 * properties, and the Parcel constructor reads them back in exactly that order, so a change on one
 * side must be mirrored on the other or every later field shifts.
 */
package ch.api.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The payment of one order: merchant, reference number, currency, amount in cents, signature and
 * the extra properties sent to the payment page.
 */
public final class RequestParams implements Parcelable {
    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new RequestParamsCreator();

    public final String merchantReference;
    public final String orderReference;
    public final String currency;
    public final int amount;
    public final String sign;
    public final Map<String, String> properties;

    public RequestParams(String merchantId, String refno, String currency, int amountInCents, String sign, Map<String, String> properties) {
        this.merchantReference = merchantId;
        this.orderReference = refno;
        this.currency = currency;
        this.amount = amountInCents;
        this.sign = sign;
        this.properties = properties;
    }

    RequestParams(Parcel parcel) {
        this.merchantReference = parcel.readString();
        this.orderReference = parcel.readString();
        this.currency = parcel.readString();
        this.amount = parcel.readInt();
        this.sign = parcel.readString();
        // Properties always come back in a new HashMap, whatever map type was written, so the
        // sender's map ordering is not kept.
        this.properties = new HashMap<String, String>();
        parcel.readMap(this.properties, null);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.merchantReference);
        parcel.writeString(this.orderReference);
        parcel.writeString(this.currency);
        parcel.writeInt(this.amount);
        parcel.writeString(this.sign);
        parcel.writeMap(this.properties);
    }
}

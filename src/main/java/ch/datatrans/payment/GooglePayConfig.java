/*
 * Carries a list of PaymentItem objects and one string across Android Parcels. The constructor
 * must read in the same order writeToParcel writes, list first and then string; CREATOR hands that
 * work to GooglePayConfigCreator.
 */
package ch.datatrans.payment;

import android.os.Parcel;
import android.os.Parcelable;

import ch.api.client.GooglePayConfigCreator;
import ch.api.client.PaymentItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"PMD.DataClass"})
public class GooglePayConfig implements Parcelable {

    public static final Creator<GooglePayConfig> CREATOR = new GooglePayConfigCreator();

    public List<PaymentItem> a = new ArrayList<>();

    public String b;

    @Override
    public int describeContents() {
        return 0;
    }

    public GooglePayConfig(Parcel parcel) {
        // Fills the list the field initializer already created, so the field is not null after
        // reading from a parcel.
        parcel.readList(a, null);
        b = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(a);
        parcel.writeString(b);
    }
}

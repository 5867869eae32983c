/*
 * Parcelable creator that rebuilds GooglePayConfig objects from a Parcel and allocates typed
 * arrays of them during Android unparceling.
 */
package ch.api.client;

import android.os.Parcel;
import android.os.Parcelable;

import ch.datatrans.payment.GooglePayConfig;

public final class GooglePayConfigCreator
implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new GooglePayConfig(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new GooglePayConfig[size];
    }
}

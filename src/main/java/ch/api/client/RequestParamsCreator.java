/*
 * Parcelable creator that restores RequestParams from a Parcel and allocates RequestParams arrays
 * during Android unparceling.
 */
package ch.api.client;

import android.os.Parcel;
import android.os.Parcelable;

final class RequestParamsCreator
implements Parcelable.Creator {
    RequestParamsCreator() {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return new RequestParams(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return new RequestParams[size];
    }
}

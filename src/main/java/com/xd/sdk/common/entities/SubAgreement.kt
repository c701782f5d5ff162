/*
 * Holds a nullable type and url pair that can travel through a Parcel.
 */
package com.xd.sdk.common.entities

import android.os.Parcel
import android.os.Parcelable

data class SubAgreement(
    val type: String?, val url: String?
) : Parcelable {
    /**
     * Reads type before url, matching the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(url)
    }

    /**
     * Naming the companion CREATOR yields the static CREATOR field through which Android's
     * Parcelable mechanism rebuilds instances.
     */
    companion object CREATOR : Parcelable.Creator<SubAgreement> {
        override fun createFromParcel(parcel: Parcel): SubAgreement {
            return SubAgreement(parcel)
        }

        override fun newArray(size: Int): Array<SubAgreement?> {
            return arrayOfNulls(size)
        }
    }
}

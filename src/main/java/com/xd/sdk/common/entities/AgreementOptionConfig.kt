/*
 * One agreement option with a required flag, a title and a name, parcelled so it can be passed
 * through an Android Parcel; the constructor and writeToParcel must use the same field order.
 */
package com.xd.sdk.common.entities

import android.os.Parcel
import android.os.Parcelable

data class AgreementOptionConfig(
    val required: Boolean,
    val title: String?,
    val name: String?
) : Parcelable {
    // UI selection state; not part of equality and not parcelled
    var isSelected: Boolean = false

    /**
     * Any nonzero byte reads as required; then title and name follow, matching the write order.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean is stored as a single byte, 1 or 0.
        parcel.writeByte(if (required) 1 else 0)
        parcel.writeString(title)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AgreementOptionConfig> {
        override fun createFromParcel(parcel: Parcel): AgreementOptionConfig {
            return AgreementOptionConfig(parcel)
        }

        override fun newArray(size: Int): Array<AgreementOptionConfig?> {
            return arrayOfNulls(size)
        }
    }
}

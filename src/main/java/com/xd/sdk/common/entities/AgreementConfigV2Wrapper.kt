/*
 * Parcelable carrier of agreement texts and the option list, so the data can be written to an
 * Android Parcel and rebuilt from it. The Parcel constructor and writeToParcel must handle the
 * eight fields in the same order, and options are parcelled through AgreementOptionConfig's own
 * methods.
 */
package com.xd.sdk.common.entities

import android.os.Parcel
import android.os.Parcelable

data class AgreementConfigV2Wrapper(
    val region: String?,
    val title: String?,
    val summary: String?,
    val prompt: String?,
    val agree: String?,
    val disagree: String?,
    val allOptionsText: String?,
    val options: List<AgreementOptionConfig>?
) : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * string into the wrong field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(AgreementOptionConfig.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(region)
        parcel.writeString(title)
        parcel.writeString(summary)
        parcel.writeString(prompt)
        parcel.writeString(agree)
        parcel.writeString(disagree)
        parcel.writeString(allOptionsText)
        // A null list is written as -1 and read back as null; isSelected is not written, so
        // restored options start unselected.
        parcel.writeTypedList(options)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AgreementConfigV2Wrapper> {
        override fun createFromParcel(parcel: Parcel): AgreementConfigV2Wrapper {
            return AgreementConfigV2Wrapper(parcel)
        }

        override fun newArray(size: Int): Array<AgreementConfigV2Wrapper?> {
            return arrayOfNulls(size)
        }
    }
}

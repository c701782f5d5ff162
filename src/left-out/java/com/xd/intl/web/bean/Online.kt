/*
 * Parcelable pair of boolean flags, each written as one byte and read back in the same order.
 */
package com.xd.intl.web.bean

import android.os.Parcel
import android.os.Parcelable

data class Online(val enable: Boolean, val onlineUrl: Boolean) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans go out as 1 or 0; createFromParcel treats any nonzero byte as true.
        parcel.writeByte(if (enable) 1 else 0)
        parcel.writeByte(if (onlineUrl) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Online> = object : Parcelable.Creator<Online> {
            override fun createFromParcel(parcel: Parcel): Online {
                // Reads must follow writeToParcel's order: the first byte is enable, the second is
                // onlineUrl.
                return Online(
                    parcel.readByte() != 0.toByte(),
                    parcel.readByte() != 0.toByte()
                )
            }

            override fun newArray(size: Int): Array<Online?> {
                return arrayOfNulls(size)
            }
        }
    }

}

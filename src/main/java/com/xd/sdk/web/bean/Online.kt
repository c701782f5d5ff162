/*
 * Parcelable pair of flags that stores each Boolean as one byte, with enable written and read
 * before onlineUrl.
 */
package com.xd.sdk.web.bean

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class Online(
  val enable: Boolean,
  val onlineUrl: Boolean
) : Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // The write order here must match the read order in createFromParcel, or the two flags swap.
    parcel.writeByte(if (enable) 1 else 0)
    parcel.writeByte(if (onlineUrl) 1 else 0)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Online> = object : Parcelable.Creator<Online> {
      override fun createFromParcel(parcel: Parcel): Online =
        Online(parcel.readByte() != 0.toByte(), parcel.readByte() != 0.toByte())

      override fun newArray(size: Int): Array<Online?> = arrayOfNulls(size)
    }
  }
}

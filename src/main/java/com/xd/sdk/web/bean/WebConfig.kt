/*
 * Parcelable configuration record holding name, version, md5, a download URL, a forceUpdate flag
 * that defaults to true, and an optional nested Online. writeToParcel and CREATOR must keep the
 * same field order: four strings, one flag byte, then the nested parcelable.
 */
package com.xd.sdk.web.bean

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class WebConfig(
    val name: String,
    val version: String,
    val md5: String,
    val downloadUrl: String,
    val forceUpdate: Boolean = true,
    val online: Online?,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(version)
        parcel.writeString(md5)
        parcel.writeString(downloadUrl)
        parcel.writeByte(if (forceUpdate) 1 else 0)
        // A null online is written as a null marker, so readParcelable returns null for it.
        parcel.writeParcelable(online, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebConfig> = object : Parcelable.Creator<WebConfig> {
            override fun createFromParcel(parcel: Parcel): WebConfig {
                // The !! makes unparceling throw if any of the four strings reads back as null.
                val name = parcel.readString()!!
                val version = parcel.readString()!!
                val md5 = parcel.readString()!!
                val downloadUrl = parcel.readString()!!
                val forceUpdate = parcel.readByte() != 0.toByte()
                // Online's class loader is passed so that its CREATOR can be resolved when the
                // nested object is read.
                val online = parcel.readParcelable<Online>(Online::class.java.classLoader)
                return WebConfig(name, version, md5, downloadUrl, forceUpdate, online)
            }

            override fun newArray(size: Int): Array<WebConfig?> = arrayOfNulls(size)
        }
    }
}

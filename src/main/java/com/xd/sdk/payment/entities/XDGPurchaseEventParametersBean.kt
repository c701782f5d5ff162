/*
 * Moves one purchase across Android component boundaries as a Parcel: the field constructor builds
 * it, writeToParcel writes the five fields in a fixed order, and CREATOR rebuilds it through the
 * Parcel constructor, which reads them back in that same order.
 */
package com.xd.sdk.payment.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * A purchase as the ads trackers report it. Subclasses write their own fields after these.
 */
open class XDGPurchaseEventParametersBean : Parcelable {
    val orderID: String?
    val productID: String?
    val revenue: Double
    val currency: String?
    val quantity: String?

    constructor(orderID: String?, productID: String?, revenue: Double, currency: String?, quantity: String?) {
        this.orderID = orderID
        this.productID = productID
        this.revenue = revenue
        this.currency = currency
        this.quantity = quantity
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a subclass must call
     * this first and then read its own fields, which follow these in the Parcel.
     */
    constructor(parcel: Parcel) {
        orderID = parcel.readString()
        productID = parcel.readString()
        revenue = parcel.readDouble()
        currency = parcel.readString()
        quantity = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderID)
        parcel.writeString(productID)
        parcel.writeDouble(revenue)
        parcel.writeString(currency)
        parcel.writeString(quantity)
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel always builds the base class, so a subclass needs its own creator to get
     * its extra fields back.
     */
    companion object CREATOR : Parcelable.Creator<XDGPurchaseEventParametersBean> {
        override fun createFromParcel(parcel: Parcel): XDGPurchaseEventParametersBean {
            return XDGPurchaseEventParametersBean(parcel)
        }

        override fun newArray(size: Int): Array<XDGPurchaseEventParametersBean?> {
            return arrayOfNulls(size)
        }
    }
}

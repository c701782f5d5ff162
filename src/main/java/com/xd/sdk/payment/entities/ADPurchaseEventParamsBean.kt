/*
 * Extends XDGPurchaseEventParametersBean with a product name and a payment channel, and keeps the
 * class Parcelable. writeToParcel writes the parent's fields first, then productName, then
 * paymentChannel. The Parcel constructor reads them back in that same order after super(parcel),
 * so the write and read sequences must stay in step.
 */
package com.xd.sdk.payment.entities

import android.os.Parcel
import android.os.Parcelable

class ADPurchaseEventParamsBean : XDGPurchaseEventParametersBean {
    var productName = ""
    var paymentChannel = ""

    constructor(
        orderID: String?,
        productID: String?,
        revenue: Double,
        currency: String?,
        quantity: String?,
        productName: String,
        paymentChannel: String
    ) : super(orderID, productID, revenue, currency, quantity) {
        this.productName = productName
        this.paymentChannel = paymentChannel
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(productName)
        parcel.writeString(paymentChannel)
    }

    constructor(parcel: Parcel) : super(parcel) {
        // A null string read from the parcel becomes an empty string, so both fields stay
        // non-null.
        productName = parcel.readString() ?: ""
        paymentChannel = parcel.readString() ?: ""
    }

    companion object CREATOR : Parcelable.Creator<ADPurchaseEventParamsBean> {
        override fun createFromParcel(parcel: Parcel): ADPurchaseEventParamsBean {
            return ADPurchaseEventParamsBean(parcel)
        }

        override fun newArray(size: Int): Array<ADPurchaseEventParamsBean?> {
            return arrayOfNulls(size)
        }
    }


}

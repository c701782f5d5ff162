package com.xd.sdk.payment.entities

import com.android.billingclient.api.ProductDetails

/**
 * Plain-value copy of a Play Billing ProductDetails, so callers never hold the billing object
 * itself; equality compares the copied fields, including originString.
 */
data class GoogleProductDetails(
    /**
     * String form of the wrapped [ProductDetails], returned by [toString].
     */
    val originString: String,
    /**
     * Localized description of the product.
     */
    val description: String,
    /**
     * Product name.
     */
    val name: String,
    /**
     * Product identifier.
     */
    val productId: String,
    /**
     * Product type.
     */
    val productType: String,
    /**
     * Localized title of the product.
     */
    val title: String,
    /**
     * List of available one-time purchase offers, or empty if there are none.
     */
    val oneTimePurchaseOfferDetailsList: List<GoogleOneTimePurchaseOfferDetails>
) {

    /**
     * Only the first offer is exposed here, and any later offers are reached only through the
     * list.
     */
    val googleOneTimePurchaseOfferDetails: GoogleOneTimePurchaseOfferDetails?
        /**
         * Return the first [GoogleOneTimePurchaseOfferDetails] in the list or null if
         * oneTimePurchaseOfferDetailsList is empty.
         *
         * @return GoogleOneTimePurchaseOfferDetails for inapp products.
         */
        get() = oneTimePurchaseOfferDetailsList.firstOrNull()

    /**
     * Replaces the generated data-class text so logs show the wrapped ProductDetails string rather
     * than the copied fields.
     */
    override fun toString(): String {
        return originString
    }

    companion object {
        @JvmStatic
        fun newBuilder(productDetails: ProductDetails): Builder {
            return Builder(productDetails)
        }
    }


    class Builder(productDetails: ProductDetails) {

        /**
         * Taken once when the builder is made, so build() always returns the string of the
         * ProductDetails passed in.
         */
        private val originString: String = productDetails.toString()

        /**
         * Localized description of the product.
         */
        private val description: String

        /**
         * Product name.
         */
        private val name: String

        /**
         * Product identifier.
         */
        private val productId: String

        /**
         * Product type.
         */
        private val productType: String

        /**
         * Localized title of the product.
         */
        private val title: String

        /**
         * List of available one-time purchase offers, or empty if there are none.
         */
        private val oneTimePurchaseOfferDetailsList: List<GoogleOneTimePurchaseOfferDetails>

        init {
            description = productDetails.description
            name = productDetails.name
            productId = productDetails.productId
            productType = productDetails.productType
            title = productDetails.title
            // A null offer list becomes an empty list, so the built object never holds null;
            // entries keep their source order.
            oneTimePurchaseOfferDetailsList = productDetails.oneTimePurchaseOfferDetailsList?.let { detailsList ->
                List(detailsList.size) { index ->
                    GoogleOneTimePurchaseOfferDetails(detailsList[index])
                }
            } ?: emptyList()
        }


        fun build(): GoogleProductDetails {
            return GoogleProductDetails(
                originString,
                description,
                name,
                productId,
                productType,
                title,
                oneTimePurchaseOfferDetailsList
            )
        }
    }


    /**
     * Micro-units are millionths of the currency unit: 1,990,000 micros is 1.99 in
     * priceCurrencyCode.
     */
    data class GoogleOneTimePurchaseOfferDetails(
        /**
         * Formatted price including the price amount and currency sign.
         */
        val formattedPrice: String,
        /**
         * Price in micro-units of the currency.
         */
        val priceAmountMicros: Long,
        /**
         * Currency code for price.
         */
        val priceCurrencyCode: String,
        /**
         * Offer token, or empty if there is none.
         */
        val offerToken: String,
        /**
         * Returns the ID for this offer.
         */
        val offerId: String?,
        /**
         * Returns the ID for this purchase option.
         */
        val purchaseOptionId: String?,
        /**
         * Pre-discount price in micro-units, or `null` when it is missing or not positive.
         */
        val fullPriceMicros: Long?,
        /**
         * Returns a list of offer tags associated with the offer.
         */
        val offerTags: List<String>?
    ) {

        /**
         * A null offer token becomes an empty string. A full price of zero or below becomes null:
         * 0 gives null, while 2,990,000 is kept.
         */
        constructor(oneTimePurchaseOfferDetails: ProductDetails.OneTimePurchaseOfferDetails) : this(
            oneTimePurchaseOfferDetails.formattedPrice,
            oneTimePurchaseOfferDetails.priceAmountMicros,
            oneTimePurchaseOfferDetails.priceCurrencyCode,
            oneTimePurchaseOfferDetails.offerToken.orEmpty(),
            oneTimePurchaseOfferDetails.offerId,
            oneTimePurchaseOfferDetails.purchaseOptionId,
            oneTimePurchaseOfferDetails.fullPriceMicros?.takeIf { it > 0 },
            oneTimePurchaseOfferDetails.offerTags,
        )

    }

}

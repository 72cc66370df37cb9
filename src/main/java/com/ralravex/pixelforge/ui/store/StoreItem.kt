/*
 * Bundles one store entry's display text, price and ownership flag, with optional billing
 * ProductDetails.
 */
package com.ralravex.pixelforge.ui.store

import com.android.billingclient.api.ProductDetails

data class StoreItem(
    val productId: String,
    val name: String,
    val description: String,
    val price: String,
    val isOwned: Boolean,
    val productDetails: ProductDetails? = null
)

/*
 * Wraps the Play Billing client for four one-time in-app products and exposes store state to the
 * UI through LiveData. startConnection builds a client with this class as purchase listener; after
 * a successful setup it loads product details and restores owned purchases, and after a disconnect
 * it retries with growing delays. A purchase flows from launchPurchaseFlow through
 * onPurchasesUpdated into handlePurchase, which updates the owned set, mirrors it into
 * SharedPreferences booleans and acknowledges it if needed. The owned set is seeded from those
 * preferences at construction, so it is available before the store answers. Until startConnection
 * has run, queries return early and purchase or restore calls report that the store is not ready.
 */
package com.ralravex.pixelforge.util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Acts as its own PurchasesUpdatedListener, so the results of billing flows launched through the
 * client built in startConnection arrive in onPurchasesUpdated.
 */
class BillingManager(private val context: Context) : PurchasesUpdatedListener {

    companion object {
        private const val TAG = "BillingManager"
        private const val PREFS_NAME = "pixelforge_purchases"

        /**
         * Product ids queried from the store and the only ids persisted to preferences; an owned
         * id outside this list lives only in the in-memory set.
         */
        val PRODUCT_SKUS = listOf(
            "pixelforge_premium_brushes",
            "pixelforge_palette_pack",
            "pixelforge_export_hd",
            "pixelforge_full_unlock"
        )

        private const val MAX_RETRY_COUNT = 3
        /**
         * Base delay multiplied by the attempt number: attempts 1, 2 and 3 wait 2000, 4000 and
         * 6000 ms.
         */
        private const val RETRY_DELAY_MS = 2000L
    }

    private var billingClient: BillingClient? = null
    /**
     * Counts reconnect attempts since the last successful setup, where it is reset to zero.
     */
    private var retryCount = 0
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val _products = MutableLiveData<List<ProductDetails>>(emptyList())
    val products: LiveData<List<ProductDetails>> = _products

    /**
     * Seeded from preferences at construction; prefs is declared above, so it is initialized
     * before this call reads it.
     */
    private val _ownedSkus = MutableLiveData<Set<String>>(loadOwnedSkusFromPrefs())
    val ownedSkus: LiveData<Set<String>> = _ownedSkus

    /**
     * Holds a user-facing message; the UI clears it with clearError after showing it.
     */
    private val _billingError = MutableLiveData<String?>()
    val billingError: LiveData<String?> = _billingError

    private val _purchaseSuccess = MutableLiveData<String?>()
    val purchaseSuccess: LiveData<String?> = _purchaseSuccess

    fun startConnection() {
        // Each call builds a new client and replaces the reference, so every retry starts from a
        // fresh client.
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Billing client connected successfully")
                    // A successful setup restores the full retry budget for later disconnects.
                    retryCount = 0
                    queryProducts()
                    queryPurchases()
                } else {
                    Log.w(TAG, "Billing setup failed: ${billingResult.debugMessage}")
                    // A setup failure only posts an error; no retry is scheduled from this branch.
                    _billingError.postValue("Store unavailable (code ${billingResult.responseCode})")
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected")
                retryConnection()
            }
        })
    }

    private fun retryConnection() {
        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++
            Log.d(TAG, "Retrying billing connection (attempt $retryCount/$MAX_RETRY_COUNT)")
            // Posted on the main looper, so the reconnect runs on the main thread whichever thread
            // delivered the disconnect.
            Handler(Looper.getMainLooper()).postDelayed({
                startConnection()
            }, RETRY_DELAY_MS * retryCount)
        } else {
            Log.e(TAG, "Max billing connection retries reached")
            _billingError.postValue("Unable to connect to Google Play. Please try again later.")
        }
    }

    private fun queryProducts() {
        // Returns quietly when no client exists, for example after endConnection.
        val client = billingClient ?: return

        val productList = PRODUCT_SKUS.map { sku ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        client.queryProductDetailsAsync(params) { billingResult: BillingResult,
                                                  productDetailsList: List<ProductDetails> ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Queried ${productDetailsList.size} products")
                // postValue is used because this callback may run off the main thread.
                _products.postValue(productDetailsList)
            } else {
                Log.w(TAG, "Product query failed: ${billingResult.debugMessage}")
                _billingError.postValue("Could not load store products.")
            }
        }
    }

    private fun queryPurchases() {
        val client = billingClient ?: return

        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()

        client.queryPurchasesAsync(params) { billingResult: BillingResult,
                                            purchaseList: List<Purchase> ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Builds the owned set from scratch, so a successful query replaces whatever was
                // stored and a product missing from the list becomes false in preferences; pending
                // purchases are not counted.
                val owned = mutableSetOf<String>()
                for (purchase in purchaseList) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        owned.addAll(purchase.products)
                        // Restored purchases are acknowledged too, covering purchases that
                        // completed while no listener was active.
                        acknowledgePurchaseIfNeeded(purchase)
                    }
                }
                saveOwnedSkusToPrefs(owned)
                _ownedSkus.postValue(owned)
                Log.d(TAG, "Restored ${owned.size} purchases")
            } else {
                Log.w(TAG, "Purchase query failed: ${billingResult.debugMessage}")
            }
        }
    }

    fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails) {
        val client = billingClient
        if (client == null || !client.isReady) {
            _billingError.postValue("Store is not ready. Please try again.")
            return
        }

        // The offer token is set only when the details carry subscription offers; otherwise the
        // builder gets just the product.
        val offerToken = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken

        val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)

        if (offerToken != null) {
            productDetailsParamsBuilder.setOfferToken(offerToken)
        }

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParamsBuilder.build()))
            .build()

        val result = client.launchBillingFlow(activity, billingFlowParams)
        // Only a launch failure is reported here; the outcome of the purchase itself arrives later
        // through onPurchasesUpdated.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Launch billing flow failed: ${result.debugMessage}")
            _billingError.postValue("Could not start purchase. Please try again.")
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // purchases may be null even on OK, in which case nothing happens.
                purchases?.forEach { handlePurchase(it) }
            }
            // Cancellation is logged but not surfaced as an error.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Log.d(TAG, "User cancelled the purchase")
            }
            else -> {
                Log.w(TAG, "Purchase failed: ${billingResult.debugMessage}")
                _billingError.postValue("Purchase failed (code ${billingResult.responseCode}). Please try again.")
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Copies the current set before adding, so observers receive a new set instead of a
            // mutated one; a missing value starts from an empty set.
            val currentOwned = _ownedSkus.value?.toMutableSet() ?: mutableSetOf()
            currentOwned.addAll(purchase.products)
            saveOwnedSkusToPrefs(currentOwned)
            _ownedSkus.postValue(currentOwned)

            // For a purchase covering several products, only the first id is reported as the
            // success.
            purchase.products.firstOrNull()?.let { sku ->
                _purchaseSuccess.postValue(sku)
            }

            acknowledgePurchaseIfNeeded(purchase)
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            Log.d(TAG, "Purchase is pending: ${purchase.products}")
            // Pending purchases grant nothing here; ownership is recorded once a later update or
            // queryPurchases reports them as purchased.
            _billingError.postValue("Purchase is pending. It will be completed shortly.")
        }
    }

    private fun acknowledgePurchaseIfNeeded(purchase: Purchase) {
        // Purchases already acknowledged are skipped, so repeated restores don't acknowledge them
        // again.
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            // Failures are only logged; the purchase stays unacknowledged until a later
            // queryPurchases finds it again.
            billingClient?.acknowledgePurchase(params) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Purchase acknowledged: ${purchase.products}")
                } else {
                    Log.w(TAG, "Acknowledge failed: ${billingResult.debugMessage}")
                }
            }
        }
    }

    fun restorePurchases() {
        val client = billingClient
        // Same readiness check as launchPurchaseFlow; queryPurchases itself only checks for a null
        // client.
        if (client == null || !client.isReady) {
            _billingError.postValue("Store is not ready. Please try again.")
            return
        }
        queryPurchases()
    }

    fun isOwned(productId: String): Boolean {
        // A null value and a missing id both give false.
        return _ownedSkus.value?.contains(productId) == true
    }

    fun endConnection() {
        billingClient?.endConnection()
        // Clearing the reference makes later queries return early and purchase or restore calls
        // report not ready until startConnection runs again.
        billingClient = null
        Log.d(TAG, "Billing client disconnected")
    }

    fun clearError() {
        // setValue, unlike postValue, must be called on the main thread.
        _billingError.value = null
    }

    fun clearPurchaseSuccess() {
        _purchaseSuccess.value = null
    }

    private fun loadOwnedSkusFromPrefs(): Set<String> {
        val owned = mutableSetOf<String>()
        for (sku in PRODUCT_SKUS) {
            // Keys are "purchases_" plus the product id; a missing key reads as not owned.
            if (prefs.getBoolean("purchases_$sku", false)) {
                owned.add(sku)
            }
        }
        return owned
    }

    private fun saveOwnedSkusToPrefs(owned: Set<String>) {
        val editor = prefs.edit()
        // Writes every known id, true or false, so ids absent from owned are stored as false;
        // apply commits the edit asynchronously.
        for (sku in PRODUCT_SKUS) {
            editor.putBoolean("purchases_$sku", sku in owned)
        }
        editor.apply()
    }
}

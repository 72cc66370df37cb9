/*
 * Exposes a BillingManager's LiveData and actions to the store UI, and merges products and owned
 * SKUs into one StoreState stream. The connection starts only when connectBilling is called and
 * ends when the ViewModel is cleared.
 */
package com.ralravex.pixelforge.ui.store

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.android.billingclient.api.ProductDetails
import com.ralravex.pixelforge.util.BillingManager

class StoreViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Owned by this ViewModel and built from the application context, so it holds no Activity.
     */
    val billingManager = BillingManager(application.applicationContext)

    val products: LiveData<List<ProductDetails>> = billingManager.products
    val ownedSkus: LiveData<Set<String>> = billingManager.ownedSkus
    val billingError: LiveData<String?> = billingManager.billingError
    val purchaseSuccess: LiveData<String?> = billingManager.purchaseSuccess

    private val _storeState = MediatorLiveData<StoreState>()
    val storeState: LiveData<StoreState> = _storeState

    init {
        // A change in either source rebuilds the whole state, so if one source emits before the
        // other has a value, the missing part defaults to empty.
        _storeState.addSource(products) { updateStoreState() }
        _storeState.addSource(ownedSkus) { updateStoreState() }
    }

    private fun updateStoreState() {
        _storeState.value = StoreState(
            products = products.value ?: emptyList(),
            ownedSkus = ownedSkus.value ?: emptySet()
        )
    }

    fun connectBilling() {
        billingManager.startConnection()
    }

    fun purchase(activity: Activity, productDetails: ProductDetails) {
        billingManager.launchPurchaseFlow(activity, productDetails)
    }

    fun restorePurchases() {
        billingManager.restorePurchases()
    }

    /**
     * Delegates to the manager's own check rather than reading storeState.
     */
    fun isOwned(productId: String): Boolean {
        return billingManager.isOwned(productId)
    }

    fun clearError() {
        billingManager.clearError()
    }

    fun clearPurchaseSuccess() {
        billingManager.clearPurchaseSuccess()
    }

    override fun onCleared() {
        super.onCleared()
        // Ends the billing connection so it does not outlive the ViewModel.
        billingManager.endConnection()
    }

    data class StoreState(
        val products: List<ProductDetails>,
        val ownedSkus: Set<String>
    )
}

/*
 * Checks how BillingManager reports purchase outcomes and refuses to act without a connected
 * store. It calls the manager's listener directly and reads its error message.
 */
package com.ralravex.pixelforge.ui.store

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.ralravex.pixelforge.AppTest
import com.ralravex.pixelforge.util.BillingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class BillingManagerRulesTest : AppTest() {

    private val manager by lazy { BillingManager(app) }

    /**
     * Reads and then clears the message, so each check sees only the latest outcome.
     */
    private fun error(): String? = manager.billingError.value.also { manager.clearError() }

    /**
     * Passes the result code to the listener, with a one-item purchase list only when a state is
     * given.
     */
    private fun update(code: Int, state: Int? = null) {
        manager.onPurchasesUpdated(BillingResult(code), state?.let { mutableListOf(Purchase(listOf("pixelforge_export_hd"), it, "t")) })
        idle()
    }

    @Test
    fun purchaseUpdatesAreReportedByTheirOutcome() {
        manager.startConnection()
        update(BillingResponseCode.OK, Purchase.PurchaseState.PENDING)
        assertEquals("Purchase is pending. It will be completed shortly.", error())
        // A cancel by the user is reported with no message.
        update(BillingResponseCode.USER_CANCELED)
        assertNull(error())
        update(6)
        assertEquals("Purchase failed (code 6). Please try again.", error())
        // A failed or pending update must not mark the product as owned.
        assertFalse(manager.isOwned("pixelforge_export_hd"))
    }

    @Test
    fun restoreAndPurchaseNeedAConnectedStore() {
        val details = ProductDetails("pixelforge_export_hd", "HD", "", null)
        manager.restorePurchases()
        idle()
        assertEquals("Store is not ready. Please try again.", error())
        manager.startConnection()
        // Ending the connection makes the store not ready again, so a purchase attempt gets the
        // same message as before any start.
        manager.endConnection()
        manager.launchPurchaseFlow(activity, details)
        idle()
        assertEquals("Store is not ready. Please try again.", error())
    }
}

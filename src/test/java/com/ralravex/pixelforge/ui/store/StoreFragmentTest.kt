/*
 * Robolectric UI tests for the store screen drive the fragment through tab switches and button
 * clicks, and seed the test BillingClient's shared products and purchases lists to change what the
 * store shows. Switching to the canvas tab and back reopens the store, after which it shows newly
 * seeded billing data. Helpers bind each RecyclerView child as an item binding to read titles,
 * descriptions and buy-button state, and read the visible snackbar after advancing the main
 * looper.
 */
package com.ralravex.pixelforge.ui.store

import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.ralravex.pixelforge.AppTest
import com.ralravex.pixelforge.R
import com.ralravex.pixelforge.databinding.ItemStoreProductBinding
import com.ralravex.pixelforge.util.BillingManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StoreFragmentTest : AppTest() {

    private val list get() = view<RecyclerView>(R.id.store_recycler)
    private fun row(i: Int) = ItemStoreProductBinding.bind(list.getChildAt(i))
    private fun rows() = (0 until list.childCount).map { row(it) }

    /**
     * Every seeded product gets the same one-time price, so after billing loads each unowned row
     * shows "€2.00", and product("x") is titled "Play x" and described "About x".
     */
    private fun product(id: String) =
        ProductDetails(id, "Play $id", "About $id", ProductDetails.OneTimePurchaseOfferDetails("€2.00"))

    private fun purchased(id: String) = Purchase(listOf(id), Purchase.PurchaseState.PURCHASED, "token-$id")

    /** The text of the snackbar on screen, once the one before it has gone. */
    private fun snackbar(): String {
        // Idling a second lets an earlier snackbar's dismissal and the new one's entry finish, so
        // filtering to shown snackbar text views and taking the last gives the current message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity.window.decorView.descendants().filterIsInstance<TextView>()
            .last { it.id == com.google.android.material.R.id.snackbar_text && it.isShown }.text.toString()
    }

    @Test
    fun listsTheFallbackItemsOrTheBillingProductsWithTheirOwnedState() {
        openTab(R.id.nav_store)
        // With no billing products loaded, the store lists four built-in items priced in dollars.
        assertEquals(listOf("Premium Brushes", "Palette Pack", "HD Export", "Full Unlock"), rows().map { it.storeItemTitle.text.toString() })
        assertEquals("Extra brush shapes for detailed pixel work", row(0).storeItemDescription.text.toString())
        assertEquals(listOf("$1.99", "$0.99", "$1.49", "$4.99"), rows().map { it.btnBuy.text.toString() })

        BillingClient.products += BillingManager.PRODUCT_SKUS.map { product(it) }
        BillingClient.purchases += purchased("pixelforge_export_hd")
        // Leaving and reopening the store tab shows the seeded products, with the export HD
        // purchase marking the third row Owned and disabling its button.
        openTab(R.id.nav_canvas)
        openTab(R.id.nav_store)
        assertEquals(BillingManager.PRODUCT_SKUS.map { "Play $it" }, rows().map { it.storeItemTitle.text.toString() })
        assertEquals("About pixelforge_premium_brushes", row(0).storeItemDescription.text.toString())
        assertEquals(listOf("€2.00", "€2.00", "Owned", "€2.00"), rows().map { it.btnBuy.text.toString() })
        assertEquals(listOf(true, true, false, true), rows().map { it.btnBuy.isEnabled })
    }

    @Test
    fun buyingNeedsProductDetailsAndAPurchaseMakesTheItemOwned() {
        openTab(R.id.nav_store)
        // No product details are loaded yet, so buying a built-in item reports billing as
        // unavailable.
        row(0).btnBuy.performClick()
        assertEquals("Billing is unavailable right now", snackbar())

        BillingClient.products += product("pixelforge_palette_pack")
        openTab(R.id.nav_canvas)
        openTab(R.id.nav_store)
        // Only the palette pack is loaded, so it is row 0, and the click reports that the purchase
        // could not start.
        row(0).btnBuy.performClick()
        assertEquals("Could not start purchase. Please try again.", snackbar())

        val store = ViewModelProvider(shownFragment)[StoreViewModel::class.java]
        // Calling onPurchasesUpdated on the view model's own billing manager plays the role of the
        // billing callback with an OK result.
        store.billingManager.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), mutableListOf(purchased("pixelforge_palette_pack")))
        assertEquals("Purchase complete. Thank you!", snackbar())
        assertEquals("Owned", row(0).btnBuy.text.toString())
        assertFalse(row(0).btnBuy.isEnabled)
        // A separate BillingManager also reports ownership, so the owned state outlives the
        // manager that received the purchase.
        assertTrue(BillingManager(app).isOwned("pixelforge_palette_pack")) // read back before it connects
    }

    @Test
    fun restoreQueriesThePurchasesAgain() {
        openTab(R.id.nav_store)
        BillingClient.purchases += purchased("pixelforge_full_unlock")
        // The full unlock purchase was seeded after the store opened, so only restore's new query
        // turns the fourth row to Owned.
        click(R.id.btn_restore)
        assertEquals("Restoring purchases…", snackbar())
        assertEquals("Owned", row(3).btnBuy.text.toString())
    }
}

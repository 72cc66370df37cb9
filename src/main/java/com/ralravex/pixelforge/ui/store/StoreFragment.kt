/*
 * Shows the store as a list of purchasable items and sends taps on them to a billing view model,
 * reporting billing events as short messages. `onViewCreated` builds the list and its tap handler,
 * starts observing the view model, then asks it to connect billing. Until the view model reports
 * products, the list holds four placeholder items built from string resources. Once products
 * arrive, each becomes an item that is marked owned when its product id is in the owned set. The
 * view binding exists only between `onCreateView` and `onDestroyView`.
 */
package com.ralravex.pixelforge.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.ralravex.pixelforge.R
import com.ralravex.pixelforge.databinding.FragmentStoreBinding

/**
 * Store fragment.
 *
 * Shows the store items and lets the user buy or restore purchases via StoreViewModel.
 */
class StoreFragment : Fragment() {

    /**
     * Nullable backing field that is cleared in `onDestroyView`. Reading `binding` outside that
     * window throws.
     */
    private var _binding: FragmentStoreBinding? = null
    private val binding get() = _binding!!
    private val viewModel: StoreViewModel by viewModels()
    private lateinit var storeAdapter: StoreAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentStoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // `setupUI` must run before `observeViewModel`, because the observers submit lists to
        // `storeAdapter`, and reading that `lateinit` field before it is set throws.
        setupUI()
        observeViewModel()
        viewModel.connectBilling()
    }

    private fun setupUI() {
        // Items built from loaded products carry `productDetails` and start the purchase flow on
        // the host activity. Placeholder items have no `productDetails`, so tapping one shows the
        // billing-unavailable message instead.
        storeAdapter = StoreAdapter { item ->
            item.productDetails?.let { details ->
                viewModel.purchase(requireActivity(), details)
            } ?: run {
                Snackbar.make(binding.root, getString(R.string.store_billing_unavailable), Snackbar.LENGTH_LONG).show()
            }
        }

        binding.storeRecycler.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = storeAdapter
        }

        // Set up fallback items immediately so the UI isn't empty
        storeAdapter.submitList(buildFallbackItems(emptySet()))

        // Restore purchases button
        binding.btnRestore.setOnClickListener {
            viewModel.restorePurchases()
            // This message appears as soon as the request is made, not when restoring finishes.
            Snackbar.make(binding.root, getString(R.string.store_restoring), Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun observeViewModel() {
        viewModel.storeState.observe(viewLifecycleOwner) { state ->
            val items = if (state.products.isNotEmpty()) {
                // A product without one-time offer details gets an empty price string.
                state.products.map { details ->
                    StoreItem(
                        productId = details.productId,
                        name = details.name,
                        description = details.description,
                        price = details.oneTimePurchaseOfferDetails?.formattedPrice ?: "",
                        isOwned = state.ownedSkus.contains(details.productId),
                        productDetails = details
                    )
                }
            } else {
                // An empty product list still marks ownership on the placeholders. For example, if
                // `ownedSkus` contains "pixelforge_export_hd", the third placeholder shows as
                // owned.
                buildFallbackItems(state.ownedSkus)
            }
            storeAdapter.submitList(items)
        }

        viewModel.billingError.observe(viewLifecycleOwner) { error ->
            error?.let {
                Snackbar.make(binding.root, it, Snackbar.LENGTH_LONG).show()
                // LiveData hands its latest value to each new observer, for example after the view
                // is recreated. Clearing the error stops the same snackbar from repeating, and the
                // null that follows is skipped by `let`.
                viewModel.clearError()
            }
        }

        viewModel.purchaseSuccess.observe(viewLifecycleOwner) { sku ->
            sku?.let {
                Snackbar.make(binding.root, getString(R.string.store_purchase_success), Snackbar.LENGTH_LONG).show()
                // Cleared for the same reason as the error, so one purchase produces one success
                // message.
                viewModel.clearPurchaseSuccess()
            }
        }
    }

    /**
     * Generates placeholder store items when billing products aren't loaded yet.
     * Uses actual string resources so the store isn't empty.
     */
    private fun buildFallbackItems(ownedSkus: Set<String>): List<StoreItem> {
        // Each placeholder's ownership is checked against the same product id string that the item
        // carries.
        return listOf(
            StoreItem(
                productId = "pixelforge_premium_brushes",
                name = getString(R.string.store_premium_brushes),
                description = getString(R.string.store_premium_brushes_desc),
                price = getString(R.string.store_premium_brushes_price),
                isOwned = ownedSkus.contains("pixelforge_premium_brushes")
            ),
            StoreItem(
                productId = "pixelforge_palette_pack",
                name = getString(R.string.store_premium_palettes),
                description = getString(R.string.store_premium_palettes_desc),
                price = getString(R.string.store_premium_palettes_price),
                isOwned = ownedSkus.contains("pixelforge_palette_pack")
            ),
            StoreItem(
                productId = "pixelforge_export_hd",
                name = getString(R.string.store_hd_export),
                description = getString(R.string.store_hd_export_desc),
                price = getString(R.string.store_hd_export_price),
                isOwned = ownedSkus.contains("pixelforge_export_hd")
            ),
            StoreItem(
                productId = "pixelforge_full_unlock",
                name = getString(R.string.store_animation),
                description = getString(R.string.store_animation_desc),
                price = getString(R.string.store_animation_price),
                isOwned = ownedSkus.contains("pixelforge_full_unlock")
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Done after `super` so that the fragment stops holding the destroyed views. Any later use
        // of `binding` fails fast instead of touching stale views.
        _binding = null
    }
}

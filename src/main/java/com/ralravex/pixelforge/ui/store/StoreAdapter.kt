/*
 * Binds StoreItem rows for the store screen, each with a title, a description and a buy button.
 * The button shows the price, or for an owned item the store_owned string, and is disabled for
 * owned items. Taps go to onBuyClicked with the row's item. Rows are matched across list updates
 * by productId and rebound when equals differs.
 */
package com.ralravex.pixelforge.ui.store

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ralravex.pixelforge.R
import com.ralravex.pixelforge.databinding.ItemStoreProductBinding

class StoreAdapter(
    private val onBuyClicked: (StoreItem) -> Unit
) : ListAdapter<StoreItem, StoreAdapter.StoreViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreViewHolder {
        val binding = ItemStoreProductBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StoreViewHolder(binding)
    }

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            storeItemTitle.text = item.name
            storeItemDescription.text = item.description
            // An owned item says so and can't be bought again
            btnBuy.text = if (item.isOwned) root.context.getString(R.string.store_owned) else item.price
            // A disabled button delivers no clicks, so an owned item never reaches onBuyClicked
            // from this row.
            btnBuy.isEnabled = !item.isOwned
            // The listener is set again on every bind, so a recycled holder passes its current
            // item.
            btnBuy.setOnClickListener { onBuyClicked(item) }
        }
    }

    class StoreViewHolder(val binding: ItemStoreProductBinding) : RecyclerView.ViewHolder(binding.root)

    class DiffCallback : DiffUtil.ItemCallback<StoreItem>() {
        /**
         * productId identifies the row, so an item that becomes owned keeps its place and is only
         * rebound.
         */
        override fun areItemsTheSame(oldItem: StoreItem, newItem: StoreItem): Boolean = oldItem.productId == newItem.productId
        override fun areContentsTheSame(oldItem: StoreItem, newItem: StoreItem): Boolean = oldItem == newItem
    }
}

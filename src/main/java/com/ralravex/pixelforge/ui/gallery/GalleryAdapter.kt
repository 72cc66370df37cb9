/*
 * Binds saved artworks to gallery rows, each with a name, the grid size, a thumbnail decoded from
 * a file and a delete button, and forwards taps to the two callbacks. ListAdapter diffs each
 * submitted list against the old one using DiffCallback, so only rows that differ are rebound.
 */
package com.ralravex.pixelforge.ui.gallery

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ralravex.pixelforge.databinding.ItemGalleryArtworkBinding
import com.ralravex.pixelforge.model.PixelArt

class GalleryAdapter(
    private val onArtworkSelected: (PixelArt) -> Unit,
    private val onDeleteClicked: (PixelArt) -> Unit
) : ListAdapter<PixelArt, GalleryAdapter.ArtworkViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtworkViewHolder {
        val binding = ItemGalleryArtworkBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ArtworkViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ArtworkViewHolder, position: Int) {
        val artwork = getItem(position)
        with(holder.binding) {
            artworkName.text = artwork.name
            // A gridSize of 16 shows as "16×16".
            artworkSize.text = "${artwork.gridSize}×${artwork.gridSize}"
            // A null path gives a null bitmap, which clears any image left over from a recycled
            // row. decodeFile also gives null when the file can't be decoded.
            artworkThumbnail.setImageBitmap(artwork.thumbnailPath?.let { BitmapFactory.decodeFile(it) })
            // The listeners are set again on every bind, so a recycled holder reports the artwork
            // it shows now, not the one it showed before.
            root.setOnClickListener { onArtworkSelected(artwork) }
            btnDelete.setOnClickListener { onDeleteClicked(artwork) }
        }
    }

    class ArtworkViewHolder(val binding: ItemGalleryArtworkBinding) : RecyclerView.ViewHolder(binding.root)

    class DiffCallback : DiffUtil.ItemCallback<PixelArt>() {
        /**
         * Rows match by id, so an artwork whose fields change stays in place and is only rebound.
         */
        override fun areItemsTheSame(oldItem: PixelArt, newItem: PixelArt): Boolean = oldItem.id == newItem.id
        /**
         * Contents are compared with PixelArt's equals, so any difference that equals sees rebinds
         * the row.
         */
        override fun areContentsTheSame(oldItem: PixelArt, newItem: PixelArt): Boolean = oldItem == newItem
    }
}

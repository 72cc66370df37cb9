/*
 * Shows a list of color ints as square swatches built in code and reports the tapped swatch's
 * color through a callback. Views are plain Views sized and spaced from dimension resources. Each
 * binding sets a ColorDrawable background and a click listener. List updates are diffed by
 * comparing the raw color values.
 */
package com.ralravex.pixelforge.ui.canvas

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ralravex.pixelforge.R

class PaletteSwatchAdapter(
  private val onColorSelected: (Int) -> Unit
) : ListAdapter<Int, PaletteSwatchAdapter.SwatchViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwatchViewHolder {
      val view = View(parent.context)
      val size = parent.context.resources.getDimensionPixelSize(R.dimen.color_swatch_size)
      val layoutParams = ViewGroup.MarginLayoutParams(size, size)
      val margin = parent.context.resources.getDimensionPixelSize(R.dimen.color_swatch_margin)
      layoutParams.setMargins(margin, margin, margin, margin)
      view.layoutParams = layoutParams
      return SwatchViewHolder(view)
    }

    override fun onBindViewHolder(holder: SwatchViewHolder, position: Int) {
      val color = getItem(position)
      holder.itemView.background = ColorDrawable(color)
      // The listener captures the bound color value, not the position, so a tap reports the color
      // that was drawn.
      holder.itemView.setOnClickListener { onColorSelected(color) }
      holder.itemView.contentDescription = holder.itemView.context.getString(R.string.cd_color_swatch)
    }

    class SwatchViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class DiffCallback : DiffUtil.ItemCallback<Int>() {
        /**
         * Identity and content are both the color value, so a changed color diffs as a removal
         * plus an insertion rather than an in-place change.
         */
        override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean = oldItem == newItem
        override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean = oldItem == newItem
    }
}

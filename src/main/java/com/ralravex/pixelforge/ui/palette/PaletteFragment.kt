/*
 * Builds the palette screen from five horizontal swatch rows: four built-in palettes and one of
 * custom colours. Each row's PaletteSwatchAdapter sets both the palette and the colour on the
 * activity-scoped CanvasViewModel when a swatch is tapped. Custom colours are kept in
 * SharedPreferences as one comma-separated string. They are read once when the view is created and
 * rewritten whole each time the add button appends the canvas's current colour.
 */
package com.ralravex.pixelforge.ui.palette

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralravex.pixelforge.databinding.FragmentPaletteBinding
import com.ralravex.pixelforge.model.Palette
import com.ralravex.pixelforge.ui.canvas.CanvasViewModel
import com.ralravex.pixelforge.ui.canvas.PaletteSwatchAdapter

/**
 * Palette fragment.
 *
 * Shows the built-in palettes and the custom colours; a tap on a swatch makes its
 * palette the canvas's palette and its colour the current colour.
 */
class PaletteFragment : Fragment() {

    companion object {
        private const val PREFS_NAME = "pixelforge_palette"
        private const val KEY_CUSTOM_COLORS = "custom_colors"
    }

    private var _binding: FragmentPaletteBinding? = null
    private val binding get() = _binding!!
    private val canvasViewModel: CanvasViewModel by activityViewModels()
    private lateinit var customAdapter: PaletteSwatchAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPaletteBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each built-in row's palette lambda always returns its own fixed Palette.
        listOf(
            binding.recyclerNeon to Palette.NEON,
            binding.recyclerPastel to Palette.PASTEL,
            binding.recyclerRetro to Palette.RETRO,
            binding.recyclerNature to Palette.NATURE
        ).forEach { (recycler, palette) -> setupRow(recycler, palette.colors) { palette } }
        // The custom row builds its Palette at tap time from customAdapter.currentList, so it
        // includes colours added since. The lambda can refer to customAdapter because it runs only
        // on a tap, after this assignment has finished.
        customAdapter = setupRow(binding.recyclerCustom, loadCustomColors()) {
            Palette("Custom", customAdapter.currentList)
        }

        // Adds the canvas's current colour to the custom colours
        binding.fabAddColor.setOnClickListener {
            // Nothing is added while the canvas has no current colour.
            val color = canvasViewModel.currentColor.value ?: return@setOnClickListener
            // A new list is built because ListAdapter ignores a submitList call with the list
            // instance it already holds. A colour already in the list is added again, so
            // duplicates are kept.
            val colors = customAdapter.currentList + color
            saveCustomColors(colors)
            customAdapter.submitList(colors)
        }
    }

    private fun setupRow(recycler: RecyclerView, colors: List<Int>, palette: () -> Palette): PaletteSwatchAdapter {
        val adapter = PaletteSwatchAdapter { color ->
            canvasViewModel.setPalette(palette())
            canvasViewModel.setColor(color)
        }
        recycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recycler.adapter = adapter
        adapter.submitList(colors)
        return adapter
    }

    // ============================================================
    // Custom colours, kept in SharedPreferences
    // ============================================================

    private fun prefs() = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A stored "-1,255" gives [-1, 255]. A missing or null value becomes "", which splits to [""],
     * and that entry fails toIntOrNull and is dropped, giving an empty list. Any other entry that
     * isn't an Int is dropped without notice.
     */
    private fun loadCustomColors(): List<Int> =
        prefs().getString(KEY_CUSTOM_COLORS, "").orEmpty().split(",").mapNotNull { it.toIntOrNull() }

    private fun saveCustomColors(colors: List<Int>) {
        // [-1, 255] is stored as "-1,255", which loadCustomColors parses back. apply updates the
        // in-memory prefs at once and writes to disk in the background.
        prefs().edit().putString(KEY_CUSTOM_COLORS, colors.joinToString(",")).apply()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views while the fragment instance may outlive them.
        _binding = null
    }
}

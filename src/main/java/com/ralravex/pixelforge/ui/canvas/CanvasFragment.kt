/*
 * Hosts the pixel editor screen and ties a canvas view, toolbars, layer chips, palette strip and
 * dialogs to an activity-scoped CanvasViewModel. User actions are forwarded to the view model, and
 * LiveData observers push its state back into the canvas and controls. The binding exists only
 * between onCreateView and onDestroyView. For drawing tools, an undo snapshot is pushed on
 * finger-down before the canvas edits pixels, and a completed stroke tells the view model that the
 * layers changed. The color picker dialog hands the same two flag holders to both its slider
 * listener and its hex watcher.
 */
package com.ralravex.pixelforge.ui.canvas

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ralravex.pixelforge.R
import com.ralravex.pixelforge.databinding.FragmentCanvasBinding
import com.ralravex.pixelforge.model.Layer
import com.ralravex.pixelforge.model.Tool
import com.ralravex.pixelforge.util.ColorUtils
import com.ralravex.pixelforge.util.PngExporter

import java.util.concurrent.atomic.AtomicReference

class CanvasFragment : Fragment() {

    /**
     * Set in onCreateView and nulled in onDestroyView, so the fragment stops referencing the view
     * hierarchy once its view is gone.
     */
    private var _binding: FragmentCanvasBinding? = null
    /**
     * Throws if read outside the view lifecycle, for example from a callback that runs after
     * onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so the state outlives this fragment's view and is shared with any
     * other fragment of the same activity that asks for it.
     */
    private val viewModel: CanvasViewModel by activityViewModels()
    /**
     * Assigned in setupPaletteBar; the currentPalette observer uses it, so setupPaletteBar must
     * run before observeViewModel.
     */
    private lateinit var paletteAdapter: PaletteSwatchAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCanvasBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All listeners and the palette adapter are set up before observeViewModel registers its
        // observers.
        setupCanvasSizeSpinner()
        setupTopToolbar()
        setupToolBar()
        setupLayerChips()
        setupPaletteBar()
        observeViewModel()
    }

    // ============================================================
    // Canvas size spinner (16×16 / 32×32 / 64×64)
    // ============================================================

    private fun setupCanvasSizeSpinner() {
        // Positions here, the when in onItemSelected and the list in the gridSize observer must
        // stay in the same 16/32/64 order.
        val sizeOptions = listOf("16×16", "32×32", "64×64")
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            sizeOptions
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerCanvasSize.adapter = adapter

        binding.spinnerCanvasSize.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                val newSize = when (position) {
                    0 -> 16
                    1 -> 32
                    2 -> 64
                    else -> 16
                }
                // Breaks the loop with the gridSize observer. For example, if size becomes 32, the
                // observer calls setSelection(1), this listener receives position 1, newSize is
                // 32, it equals the current value, and setGridSize is not called again.
                if (viewModel.gridSize.value != newSize) {
                    viewModel.setGridSize(newSize)
                }
            }

            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }
    }

    // ============================================================
    // Toolbar
    // ============================================================

    private fun setupTopToolbar() {
        binding.btnUndo.setOnClickListener { viewModel.undo() }
        binding.btnRedo.setOnClickListener { viewModel.redo() }

        binding.btnClear.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.canvas_clear)
                .setMessage(R.string.canvas_clear_confirm)
                .setPositiveButton(R.string.dialog_yes) { _, _ ->
                    viewModel.clearCanvas()
                }
                .setNegativeButton(R.string.dialog_cancel, null)
                .show()
        }

        binding.btnSave.setOnClickListener {
            showSaveDialog()
        }

        binding.btnExport.setOnClickListener {
            // Only starts the work; the resulting bitmap comes back through the shareEvent
            // observer.
            viewModel.prepareShare()
        }

        binding.btnToggleGrid.setOnClickListener {
            // Grid visibility is read from and written to the canvas view itself; no view model
            // value is involved.
            val newVisibility = !binding.pixelCanvas.isGridVisible()
            binding.pixelCanvas.setShowGrid(newVisibility)
        }
    }

    // ============================================================
    // Tools
    // ============================================================

    private fun setupToolBar() {
        binding.btnToolPencil.setOnClickListener { viewModel.setTool(Tool.PENCIL) }
        binding.btnToolEraser.setOnClickListener { viewModel.setTool(Tool.ERASER) }
        binding.btnToolFill.setOnClickListener { viewModel.setTool(Tool.FILL) }
        binding.btnToolColorPicker.setOnClickListener { viewModel.setTool(Tool.COLOR_PICKER) }
        binding.btnToolEyedropper.setOnClickListener { viewModel.setTool(Tool.EYEDROPPER) }
    }

    // ============================================================
    // Layer Chips
    // ============================================================

    private fun setupLayerChips() {
        // Chip index is the layer index: 0 background, 1 main, 2 foreground. The same order is
        // used in updateLayerChipAppearance and the activeLayerIndex observer.
        val chips = listOf(binding.chipLayerBg, binding.chipLayerMain, binding.chipLayerFg)

        // Select layer on tap
        chips.forEachIndexed { index, chip ->
            chip.setOnClickListener { viewModel.setActiveLayer(index) }
            // Returning true consumes the long press, so a visibility toggle does not also select
            // the layer.
            chip.setOnLongClickListener {
                // Long press toggles visibility
                viewModel.toggleLayerVisibility(index)
                true
            }
        }
    }

    /**
     * Only the first three layers have chips. A chip whose index is past layers.size keeps
     * whatever alpha and flags it had before.
     */
    private fun updateLayerChipAppearance(layers: List<Layer>) {
        val chips = listOf(binding.chipLayerBg, binding.chipLayerMain, binding.chipLayerFg)
        chips.forEachIndexed { index, chip ->
            if (index < layers.size) {
                val layer = layers[index]
                chip.alpha = if (layer.visible) 1.0f else 0.4f
                if (!layer.visible) {
                    // Sets or clears only the strike-through bit and leaves the other paint flags
                    // untouched.
                    chip.paintFlags = chip.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    chip.paintFlags = chip.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                }
            }
        }
    }

    // ============================================================
    // Palette
    // ============================================================

    private fun setupPaletteBar() {
        // A swatch tap sets the current color directly; the currentColor observer then updates the
        // canvas and the preview.
        paletteAdapter = PaletteSwatchAdapter { color ->
            viewModel.setColor(color)
        }
        binding.paletteRecycler.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = paletteAdapter
        }

        // Tap current color preview to open color picker dialog
        binding.currentColorPreview.setOnClickListener {
            showColorPickerDialog()
        }
    }

    // ============================================================
    // ViewModel Observation
    // ============================================================

    private fun observeViewModel() {
        // Grid size
        viewModel.gridSize.observe(viewLifecycleOwner) { size ->
            binding.spinnerCanvasSize.setSelection(listOf(16, 32, 64).indexOf(size))
            // Rebuilding the canvas needs both values. If layers are not loaded yet, the size
            // change is skipped here; this observer is the only place that calls setup with a new
            // size.
            val layers = viewModel.layers.value ?: return@observe
            binding.pixelCanvas.setup(size, layers)
        }

        // Layers
        viewModel.layers.observe(viewLifecycleOwner) { layers ->
            binding.pixelCanvas.setLayers(layers)
            // setLayers alone does not redraw; refresh makes the new layer contents visible.
            binding.pixelCanvas.refresh()
            updateLayerChipAppearance(layers)
        }

        // Active layer
        viewModel.activeLayerIndex.observe(viewLifecycleOwner) { index ->
            binding.pixelCanvas.setActiveLayer(index)
            // Update chip selection
            when (index) {
                // Only indices 0 to 2 have a chip; any other index leaves the chips' checked state
                // unchanged.
                0 -> binding.chipLayerBg.isChecked = true
                1 -> binding.chipLayerMain.isChecked = true
                2 -> binding.chipLayerFg.isChecked = true
            }
        }

        // Current tool
        viewModel.currentTool.observe(viewLifecycleOwner) { tool ->
            binding.pixelCanvas.setCurrentTool(tool)
            updateToolButtonTints(tool)
        }

        // Current color
        viewModel.currentColor.observe(viewLifecycleOwner) { color ->
            binding.pixelCanvas.setCurrentColor(color)
            // Replaces the preview's background with a new ColorDrawable on every color change.
            binding.currentColorPreview.background = ColorDrawable(color)
        }

        // Current palette
        viewModel.currentPalette.observe(viewLifecycleOwner) { palette ->
            paletteAdapter.submitList(palette.colors)
        }

        // Undo/Redo state
        viewModel.canUndo.observe(viewLifecycleOwner) { canUndo ->
            binding.btnUndo.isEnabled = canUndo
            // The disabled button is also dimmed to 0.3 alpha, so the state is visible.
            binding.btnUndo.alpha = if (canUndo) 1.0f else 0.3f
        }
        viewModel.canRedo.observe(viewLifecycleOwner) { canRedo ->
            binding.btnRedo.isEnabled = canRedo
            binding.btnRedo.alpha = if (canRedo) 1.0f else 0.3f
        }

        // Save results
        viewModel.saveEvent.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            // Success shows a fixed string and Error shows its own message; any other result type
            // is consumed silently.
            when (result) {
                is CanvasViewModel.SaveResult.Success -> {
                    Toast.makeText(requireContext(), R.string.gallery_artwork_saved, Toast.LENGTH_SHORT).show()
                }
                is CanvasViewModel.SaveResult.Error -> {
                    Toast.makeText(requireContext(), result.message, Toast.LENGTH_SHORT).show()
                }
                else -> {}
            }
            // Clearing the event stops LiveData from redelivering the same result, and repeating
            // the toast, when an observer subscribes again, for example after the view is
            // recreated.
            viewModel.clearSaveEvent()
        }

        // Share event
        viewModel.shareEvent.observe(viewLifecycleOwner) { bitmap ->
            bitmap?.let {
                // Writes the bitmap into the app cache under the name "share_art", so each share
                // overwrites or reuses that cache entry.
                val exporter = PngExporter(requireContext())
                val file = exporter.saveBitmapToCache(it, "share_art")

                // The authority string must match the one declared for the app's FileProvider, or
                // getUriForFile throws.
                val uri = FileProvider.getUriForFile(
                    requireContext(),
                    "${requireContext().packageName}.fileprovider",
                    file
                )

                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "image/png"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Lets the receiving app read the content URI without holding any storage
                    // permission.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(shareIntent, getString(R.string.canvas_share)))
                // Cleared only after a non-null bitmap has been handled; null values are ignored.
                viewModel.clearShareEvent()
            }
        }

        // Canvas stroke complete — notify layer change
        binding.pixelCanvas.onStrokeComplete = {
            viewModel.notifyLayersChanged()
        }

        // Canvas pixel tapped — eyedropper
        binding.pixelCanvas.onPixelTapped = { x, y ->
            val tool = viewModel.currentTool.value
            if (tool == Tool.EYEDROPPER || tool == Tool.COLOR_PICKER) {
                // Reads the color shown after compositing the layers at that cell. A transparent
                // result is ignored, so sampling an empty cell keeps the current color.
                val color = binding.pixelCanvas.getCompositeColorAt(x, y)
                if (color != Color.TRANSPARENT) {
                    viewModel.setColor(color)
                }
            }
        }

        // Canvas pixel drawn
        binding.pixelCanvas.onPixelDrawn = { _, _, _ -> }

        // Touch listener for undo point detection
        binding.pixelCanvas.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                // Runs on ACTION_DOWN, before the canvas changes any pixels, so each stroke or
                // fill gives one undo step. Eyedropper and color picker taps add no undo entry.
                val tool = viewModel.currentTool.value
                if (tool == Tool.PENCIL || tool == Tool.ERASER || tool == Tool.FILL) {
                    viewModel.pushUndoState()
                }
            }
            // Returning false lets the canvas's own onTouchEvent still receive and process the
            // event.
            false // Let the canvas handle it
        }
    }

    /**
     * Exactly one of the five tool buttons gets the active tint; a tool outside these five leaves
     * all of them inactive.
     */
    private fun updateToolButtonTints(activeTool: Tool) {
        val activeColor = resources.getColor(R.color.toolbar_active, null)
        val inactiveColor = resources.getColor(R.color.toolbar_inactive, null)

        binding.btnToolPencil.setColorFilter(
            if (activeTool == Tool.PENCIL) activeColor else inactiveColor
        )
        binding.btnToolEraser.setColorFilter(
            if (activeTool == Tool.ERASER) activeColor else inactiveColor
        )
        binding.btnToolFill.setColorFilter(
            if (activeTool == Tool.FILL) activeColor else inactiveColor
        )
        binding.btnToolColorPicker.setColorFilter(
            if (activeTool == Tool.COLOR_PICKER) activeColor else inactiveColor
        )
        binding.btnToolEyedropper.setColorFilter(
            if (activeTool == Tool.EYEDROPPER) activeColor else inactiveColor
        )
    }

    // ============================================================
    // Dialogs
    // ============================================================

    private fun showSaveDialog() {
        // setPadding takes raw pixels, so 48 and 32 here are not scaled by screen density.
        val editText = EditText(requireContext()).apply {
            hint = getString(R.string.dialog_save_hint)
            setTextColor(resources.getColor(R.color.pe_on_surface, null))
            setHintTextColor(resources.getColor(R.color.toolbar_inactive, null))
            val padding = 48
            val paddingTop = 32
            setPadding(padding, paddingTop, padding, paddingTop)
        }

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.dialog_save_title)
            .setView(editText)
            .setPositiveButton(R.string.canvas_save) { _, _ ->
                val title = editText.text.toString().trim()
                // An empty or whitespace-only title closes the dialog without saving anything.
                if (title.isNotEmpty()) {
                    viewModel.saveArtwork(title)
                }
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
    }

    private fun showColorPickerDialog() {
        // Falls back to white if no color has been set yet.
        val currentColor = viewModel.currentColor.value ?: Color.WHITE
        val hsv = FloatArray(3)
        // Fills hsv with hue in 0 to 360 and saturation and value in 0 to 1.
        Color.colorToHSV(currentColor, hsv)

        // Track whether changes came from sliders or hex input
        val updatingFromSliders = AtomicReference<Boolean?>(false)
        val updatingFromHex = AtomicReference<Boolean?>(false)

        val ctx = requireContext()
        // 16 dp converted to pixels. At density 2.0 this is 32 px, which makes the layout's side
        // padding 96 px.
        val padding = (16 * resources.displayMetrics.density).toInt()

        // Build dialog layout
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding * 3, padding, padding * 3, padding)
        }

        // Color preview swatch
        val previewSize = (48 * resources.displayMetrics.density).toInt()
        val previewView = View(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(previewSize, previewSize).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = padding
            }
            // Must be a GradientDrawable, because updatePreview casts the background to that type
            // to recolor it.
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(currentColor)
            }
        }
        layout.addView(previewView)

        // Hue label + slider
        layout.addView(TextView(ctx).apply { text = "Hue" })
        val hueBar = SeekBar(ctx).apply {
            max = 360
            // Progress truncates to whole degrees and whole percents. For example, a saturation of
            // 0.456 becomes 45 and reads back as 0.45, so reopening the dialog can shift the color
            // slightly.
            progress = hsv[0].toInt()
        }
        layout.addView(hueBar)

        // Saturation label + slider
        layout.addView(TextView(ctx).apply { text = "Saturation" })
        val satBar = SeekBar(ctx).apply {
            max = 100
            progress = (hsv[1] * 100).toInt()
        }
        layout.addView(satBar)

        // Value label + slider
        layout.addView(TextView(ctx).apply { text = "Value" })
        val valBar = SeekBar(ctx).apply {
            max = 100
            progress = (hsv[2] * 100).toInt()
        }
        layout.addView(valBar)

        // Hex label + input
        layout.addView(TextView(ctx).apply {
            text = "Hex"
            setPadding(0, padding, 0, 0)
        })
        val hexInput = EditText(ctx).apply {
            setTextColor(resources.getColor(R.color.pe_on_surface, null))
            setHintTextColor(resources.getColor(R.color.toolbar_inactive, null))
            setText(ColorUtils.colorToHex(currentColor))
            setSingleLine(true)
        }
        layout.addView(hexInput)

        // ---- SeekBar listener ----
        val seekListener = HsvSeekListener(
            updatingFromHex, updatingFromSliders, hexInput, hueBar, satBar, valBar, previewView
        )

        // One listener instance serves all three bars. The same two AtomicReference holders go to
        // HexInputWatcher below, in the opposite argument order.
        hueBar.setOnSeekBarChangeListener(seekListener)
        satBar.setOnSeekBarChangeListener(seekListener)
        valBar.setOnSeekBarChangeListener(seekListener)

        // ---- Hex input listener ----
        hexInput.addTextChangedListener(
            HexInputWatcher(
                updatingFromSliders, updatingFromHex, hueBar, satBar, valBar, previewView
            )
        )

        MaterialAlertDialogBuilder(ctx)
            .setTitle(R.string.tool_color_picker)
            .setView(layout)
            .setPositiveButton(R.string.dialog_ok) { _, _ ->
                val finalColor = currentHsvColor(hueBar, satBar, valBar)
                viewModel.setColor(finalColor)
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
    }

    companion object {
        /**
         * Casts without a check; a preview whose background is not a GradientDrawable makes this
         * throw ClassCastException.
         */
        fun updatePreview(previewView: View, color: Int) {
            (previewView.background as GradientDrawable).setColor(color)
        }

        /**
         * Converts the slider percents back to fractions. For example, hue 200, saturation 50 and
         * value 80 pass 200, 0.5 and 0.8 to HSVToColor, which returns an opaque color.
         */
        fun currentHsvColor(hueBar: SeekBar, satBar: SeekBar, valBar: SeekBar): Int {
            val h = hueBar.progress.toFloat()
            val s = satBar.progress / 100f
            val v = valBar.progress / 100f
            return Color.HSVToColor(floatArrayOf(h, s, v))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulled after super so that later access through binding fails fast instead of touching a
        // destroyed view.
        _binding = null
    }

}

/*
 * Drives the canvas screen as a user would, with taps, strokes, tool buttons, layer chips, the
 * size spinner and dialogs. It then checks pixels through the view model's layers, or renders the
 * view itself to see what is shown. Gestures reach the view through cellCentre, so every cell is
 * given in grid coordinates. A fresh canvas draws pink on the Main layer, and each test begins
 * from that state.
 */
package com.ralravex.pixelforge.ui.canvas

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.ralravex.pixelforge.AppTest
import com.ralravex.pixelforge.R
import com.ralravex.pixelforge.model.Palette
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CanvasFragmentTest : AppTest() {

    private val pink = 0xFFFF2D78.toInt()
    /**
     * Index of the Main layer, which is where taps land unless a layer chip selects another.
     */
    private val main = 1

    @Test
    fun pencilTapAndInterpolatedDragColourTheActiveLayer() {
        // A single down and move event must still fill the cells between the two points.
        tap(2, 3)
        stroke(0 to 8, 6 to 12) // one move event six cells away
        assertEquals(pink, pixel(main, 2, 3))
        // Each column from 0 to 6 must hold exactly one pink cell between rows 8 and 12, and the
        // line runs from row 8 to row 12.
        val drawn = (0..6).map { x -> (8..12).filter { y -> pixel(main, x, y) == pink } }
        assertTrue(drawn.all { it.size == 1 }) // a cell in every column: no gaps
        assertEquals(listOf(8, 12), listOf(drawn.first().single(), drawn.last().single()))
        assertEquals(0, pixel(0, 2, 3))
    }

    @Test
    fun eraserMakesTouchedCellsTransparent() {
        // Four cells along row 0 turn pink, then the eraser clears only cell (1,0).
        stroke(0 to 0, 3 to 0)
        click(R.id.btn_tool_eraser)
        tap(1, 0)
        assertEquals(listOf(pink, 0, pink, pink), (0..3).map { pixel(main, it, 0) })
    }

    @Test
    fun fillStopsAtOtherColoursAndKeepsToTheTouchedRegion() {
        // Column 3 becomes a pink wall. With (5,0) and (4,1) also pink, every side neighbour of
        // (4,0) is coloured.
        stroke(3 to 0, 3 to 15) // a wall from top to bottom
        tap(5, 0)
        tap(4, 1) // shuts the cell (4, 0) in: it touches the right side only diagonally
        canvasViewModel.setColor(Color.BLUE)
        click(R.id.btn_tool_fill)
        // The blue fill from (0,0) covers columns 0 to 2 in every row and stops at the wall, which
        // stays pink.
        tap(0, 0)
        for (y in 0..15) assertEquals(listOf(Color.BLUE, Color.BLUE, Color.BLUE, pink), (0..3).map { pixel(main, it, y) })
        assertEquals(0, pixel(main, 4, 2)) // beyond the wall
        canvasViewModel.setColor(Color.GREEN)
        // The green fill from (15,15) reaches (15,0) and (4,2) but not (4,0). This shows the fill
        // spreads only through side neighbours and never across a diagonal.
        tap(15, 15)
        assertEquals(listOf(Color.GREEN, Color.GREEN, 0, Color.BLUE), listOf(pixel(main, 15, 0), pixel(main, 4, 2), pixel(main, 4, 0), pixel(main, 0, 0)))
    }

    @Test
    fun eyedropperAndColourPickerTakeTheTopVisibleColour() {
        // The stack at (1,1) is pink on Main with blue above it on Foreground, and green stays the
        // current colour until a pick.
        tap(1, 1)
        view<Chip>(R.id.chip_layer_fg).performClick()
        canvasViewModel.setColor(Color.BLUE)
        tap(1, 1)
        canvasViewModel.setColor(Color.GREEN)

        click(R.id.btn_tool_eyedropper)
        tap(1, 1)
        assertEquals(Color.BLUE, canvasViewModel.currentColor.value)
        tap(5, 5) // an empty cell leaves the colour as it was
        assertEquals(Color.BLUE, canvasViewModel.currentColor.value)

        // Once the top layer is hidden, the colour picker skips it and returns the pink beneath.
        view<Chip>(R.id.chip_layer_fg).performLongClick() // hide the top layer
        click(R.id.btn_tool_color_picker)
        tap(1, 1)
        assertEquals(pink, canvasViewModel.currentColor.value)
    }

    @Test
    fun sizeSpinnerGivesANewBlankCanvasThatOutlivesATabChange() {
        tap(0, 0)
        // Each size change must give every layer the new size and clear it completely.
        for ((position, size) in listOf(1 to 32, 2 to 64)) {
            view<Spinner>(R.id.spinner_canvas_size).setSelection(position)
            idle()
            assertEquals(size, canvasViewModel.gridSize.value)
            assertTrue(canvasViewModel.layers.value!!.all { it.gridSize == size && it.pixels.all { p -> p == 0 } })
        }
        tap(63, 63)
        // Leaving the tab and coming back must keep the size, the spinner position and the pixels.
        // These live in the activity's view model, not in the fragment.
        openTab(R.id.nav_gallery)
        openTab(R.id.nav_canvas)
        assertEquals(64, canvasViewModel.gridSize.value)
        assertEquals(2, view<Spinner>(R.id.spinner_canvas_size).selectedItemPosition)
        assertEquals(pink, pixel(main, 63, 63))
    }

    @Test
    fun undoAndRedoEachStrokeWithButtonsEnabledOnlyWhenUseful() {
        val undo = view<ImageButton>(R.id.btn_undo)
        val redo = view<ImageButton>(R.id.btn_redo)
        // Undo is disabled on a fresh canvas because there is no history yet.
        assertFalse(undo.isEnabled)
        tap(0, 0)
        tap(1, 0)
        assertTrue(undo.isEnabled)
        assertFalse(redo.isEnabled)

        // Each tap is one undo step, so the first undo removes only (1,0).
        click(R.id.btn_undo)
        assertEquals(listOf(pink, 0), listOf(pixel(main, 0, 0), pixel(main, 1, 0)))
        click(R.id.btn_undo)
        assertEquals(0, pixel(main, 0, 0))
        assertFalse(undo.isEnabled)
        assertTrue(redo.isEnabled)

        click(R.id.btn_redo)
        click(R.id.btn_redo)
        assertEquals(listOf(pink, pink), listOf(pixel(main, 0, 0), pixel(main, 1, 0)))
        // Redo turns off again once every undone step has come back.
        assertFalse(redo.isEnabled)
    }

    @Test
    fun clearAsksFirstThenEmptiesEveryLayerUndoably() {
        tap(0, 0)
        view<Chip>(R.id.chip_layer_bg).performClick()
        tap(2, 2)

        click(R.id.btn_clear)
        // Cancelling the dialog must leave every layer as it was.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(pink, pixel(0, 2, 2))

        click(R.id.btn_clear)
        press()
        assertTrue(canvasViewModel.layers.value!!.all { layer -> layer.pixels.all { it == 0 } })
        // One undo brings back both layers, so clearing is a single step that covers every layer.
        click(R.id.btn_undo)
        assertEquals(listOf(pink, pink), listOf(pixel(main, 0, 0), pixel(0, 2, 2)))
    }

    @Test
    fun gridButtonTogglesTheGrid() {
        assertTrue(canvas.isGridVisible())
        click(R.id.btn_toggle_grid)
        assertFalse(canvas.isGridVisible())
        click(R.id.btn_toggle_grid)
        assertTrue(canvas.isGridVisible())
    }

    @Test
    fun layerChipsSelectAndLongPressHidesAndShows() {
        val chip = view<Chip>(R.id.chip_layer_bg)
        // Clicking the chip makes Background the active layer at index 0.
        chip.performClick()
        idle()
        assertEquals(0, canvasViewModel.activeLayerIndex.value)
        tap(4, 4)
        assertEquals(pink, pixel(0, 4, 4))
        assertEquals(pink, shownColourOf(4, 4))

        // A long press hides the layer. The chip shows this with alpha 0.4 and struck-through
        // text.
        chip.performLongClick()
        idle()
        assertEquals(0.4f, chip.alpha)
        assertTrue(chip.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertNotEquals(pink, shownColourOf(4, 4)) // a hidden layer isn't drawn...
        canvasViewModel.setColor(Color.BLUE)
        // A tap on a hidden layer changes nothing, so (4,4) keeps its pink.
        tap(4, 4)
        assertEquals(pink, pixel(0, 4, 4)) // ...nor drawn on

        // A second long press shows the layer again, back to full alpha with no strike-through.
        chip.performLongClick()
        idle()
        assertEquals(1f, chip.alpha)
        assertEquals(0, chip.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
        assertEquals(pink, shownColourOf(4, 4))
    }

    /**
     * Renders the canvas view into a bitmap of its own size and reads the pixel at the centre of
     * the cell. This returns what is shown, after hiding and compositing, not what is stored.
     */
    private fun shownColourOf(x: Int, y: Int): Int {
        val bitmap = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        canvas.draw(android.graphics.Canvas(bitmap))
        val (px, py) = cellCentre(x, y)
        return bitmap.getPixel(px.toInt(), py.toInt())
    }

    @Test
    fun paletteBarShowsThePaletteAndATapSetsTheColour() {
        val bar = view<RecyclerView>(R.id.palette_recycler)
        assertEquals(Palette.DEFAULT.colors.size, bar.adapter!!.itemCount)
        // The bar's items are its swatches in palette order, so child 1 is colors[1].
        bar.getChildAt(1).performClick()
        idle()
        assertEquals(Palette.DEFAULT.colors[1], canvasViewModel.currentColor.value)
        assertEquals(Palette.DEFAULT.colors[1], (view<View>(R.id.current_color_preview).background as ColorDrawable).color)
    }

    @Test
    fun colourDialogKeepsSlidersHexAndPreviewInStep() {
        click(R.id.current_color_preview)
        // The dialog holds three SeekBars in the order hue, saturation and value, plus one hex
        // field. The preview is the first child next to the hue bar.
        val (hue, sat, value) = dialog.views(SeekBar::class.java)
        val hex = dialog.views(EditText::class.java).single()
        val preview = (hue.parent as ViewGroup).getChildAt(0)
        fun previewColour() = (preview.background as GradientDrawable).color!!.defaultColor

        // Pure green gives hue 120 with saturation and value at 100, so the sliders follow typed
        // hex.
        hex.setText("#00FF00")
        assertEquals(listOf(120, 100, 100), listOf(hue.progress, sat.progress, value.progress))
        assertEquals(Color.GREEN, previewColour())

        // Text that does not parse as a colour must leave the sliders alone.
        hex.setText("#12zz") // not a colour: ignored
        assertEquals(listOf(120, 100, 100), listOf(hue.progress, sat.progress, value.progress))

        // Moving the hue slider must rewrite the hex as six uppercase digits with the alpha bits
        // masked off, and must repaint the preview.
        hue.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        val moved = Color.HSVToColor(floatArrayOf(hue.progress.toFloat(), 1f, 1f))
        assertNotEquals(120, hue.progress)
        assertEquals(String.format("#%06X", moved and 0xFFFFFF), hex.text.toString())
        assertEquals(moved, previewColour())

        press()
        assertEquals(moved, canvasViewModel.currentColor.value)

        click(R.id.current_color_preview)
        dialog.views(EditText::class.java).single().setText("#0000FF")
        // The negative button discards the edit, so the colour stays the one confirmed before.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(moved, canvasViewModel.currentColor.value)
    }
}

/*
 * Checks the palette screen from the canvas side. A tapped swatch must become the canvas palette,
 * fill the canvas palette bar and set the colour preview. Custom colours come from the canvas
 * colour and must be read back from storage by a new palette screen.
 */
package com.ralravex.pixelforge.ui.palette

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ralravex.pixelforge.AppTest
import com.ralravex.pixelforge.R
import com.ralravex.pixelforge.model.Palette
import com.ralravex.pixelforge.ui.canvas.PaletteSwatchAdapter
import org.junit.Assert.assertEquals
import org.junit.Test

class PaletteFragmentTest : AppTest() {

    /**
     * Reads the colours a swatch list shows from its adapter's current list.
     */
    private fun colours(id: Int) = (view<RecyclerView>(id).adapter as PaletteSwatchAdapter).currentList

    /**
     * Taps a swatch, then goes to the canvas tab, where the assertions look.
     */
    private fun tapSwatch(id: Int, index: Int) {
        view<RecyclerView>(id).getChildAt(index).performClick()
        openTab(R.id.nav_canvas)
    }

    private fun assertCanvasUses(palette: Palette, colour: Int) {
        assertEquals(palette, canvasViewModel.currentPalette.value)
        assertEquals(palette.colors, colours(R.id.palette_recycler))
        assertEquals(colour, (view<View>(R.id.current_color_preview).background as ColorDrawable).color)
    }

    @Test
    fun aBuiltInSwatchBecomesTheCanvasPaletteAndColour() {
        openTab(R.id.nav_palette)
        val rows = listOf(R.id.recycler_neon, R.id.recycler_pastel, R.id.recycler_retro, R.id.recycler_nature)
        // The four built-in rows show Palette.BUILT_IN in order.
        assertEquals(Palette.BUILT_IN.map { it.colors }, rows.map { colours(it) })

        tapSwatch(R.id.recycler_pastel, 2)
        assertCanvasUses(Palette.PASTEL, Palette.PASTEL.colors[2])
    }

    @Test
    fun customColoursComeFromTheCanvasAndAreKept() {
        canvasViewModel.setColor(Color.CYAN)
        openTab(R.id.nav_palette)
        click(R.id.fab_add_color)
        waitUntil { colours(R.id.recycler_custom) == listOf(Color.CYAN) } // the list diff runs in the background

        openTab(R.id.nav_canvas)
        // Changing the canvas colour later must not add it, so the list still holds only cyan.
        canvasViewModel.setColor(Color.BLUE)
        openTab(R.id.nav_palette) // a new screen reads them back from the preferences
        assertEquals(listOf(Color.CYAN), colours(R.id.recycler_custom))

        tapSwatch(R.id.recycler_custom, 0)
        // The expected palette is built fresh, so the check depends on Palette comparing by name
        // and colours.
        assertCanvasUses(Palette("Custom", listOf(Color.CYAN)), Color.CYAN)
    }
}

/*
 * Checks canvas rules below the UI. These cover Layer bounds and copies, the undo history limit in
 * the view model, and colour equality.
 */
package com.ralravex.pixelforge.ui.canvas

import com.ralravex.pixelforge.AppTest
import com.ralravex.pixelforge.model.Layer
import com.ralravex.pixelforge.util.ColorUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CanvasRulesTest : AppTest() {

    @Test
    fun layerIgnoresCellsOutsideItsBoundsAndDeepCopyIsIndependent() {
        val layer = Layer("Main", 4)
        // Writes outside the 4 × 4 bounds are dropped and must not throw.
        layer.setPixel(4, 0, 7)
        layer.setPixel(-1, 2, 7)
        layer.setPixel(0, 4, 7)
        assertTrue(layer.pixels.all { it == 0 })
        layer.setPixel(3, 3, 7)
        // Cell (3,3) is stored at index 3 × 4 + 3 = 15, row by row.
        assertEquals(7, layer.pixels[15])
        assertEquals(listOf(0, 0), listOf(layer.getPixel(4, 3), layer.getPixel(3, -1)))

        // The copy equals the source by content but shares no pixel array with it.
        val copy = layer.deepCopy()
        assertEquals(layer, copy)
        copy.setPixel(0, 0, 9)
        assertEquals(0, layer.getPixel(0, 0))
        assertNotEquals(layer, copy)
    }

    @Test
    fun undoHistoryKeepsTheLastFifty() {
        val vm = canvasViewModel
        // Each push saves the state before value i is written, so the pushes hold values 0 to 54.
        // Keeping the last 50 leaves 5 to 54.
        for (i in 1..55) {
            vm.pushUndoState()
            vm.layers.value!![1].setPixel(0, 0, i)
        }
        repeat(60) { vm.undo() }
        assertEquals(5, vm.layers.value!![1].getPixel(0, 0)) // the 50 oldest-kept states end at 5
        assertFalse(vm.canUndo.value!!)
        // Fifty redos go from 5 back up to the live value 55.
        repeat(50) { vm.redo() }
        assertEquals(55, vm.layers.value!![1].getPixel(0, 0))
    }

    @Test
    fun allFullyTransparentColoursAreEqual() {
        // Any colour with zero alpha equals any other whatever its RGB, while an alpha of 1 or one
        // unit of blue makes two colours differ.
        assertTrue(ColorUtils.colorsEqual(0x00FF0000, 0))
        assertTrue(ColorUtils.colorsEqual(0x0000FF00, 0x00123456))
        assertFalse(ColorUtils.colorsEqual(0x01FF0000, 0x00FF0000))
        assertFalse(ColorUtils.colorsEqual(0xFFFF0000.toInt(), 0xFFFF0001.toInt()))
    }
}

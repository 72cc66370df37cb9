/*
 * Checks the model and utility rules directly, with no gestures: run-length pixel text, layers to
 * and from a PixelArt, alpha blending and flattening, and bitmap export scaling.
 */
package com.ralravex.pixelforge.data

import android.graphics.Color
import com.ralravex.pixelforge.AppTest
import com.ralravex.pixelforge.model.Layer
import com.ralravex.pixelforge.model.PixelArt
import com.ralravex.pixelforge.util.ColorUtils
import com.ralravex.pixelforge.util.PngExporter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class PixelArtRulesTest : AppTest() {

    @Test
    fun runLengthSerializationRoundTrips() {
        // Zero runs are written as T and their length, and other values are written one by one.
        // Here that gives T2, then 5 and -1, then T1, then 7, then T3.
        val pixels = intArrayOf(0, 0, 5, -1, 0, 7, 0, 0, 0)
        val text = PixelArt.serializePixels(pixels)
        assertEquals("T2,5,-1,T1,7,T3", text)
        assertArrayEquals(pixels, PixelArt.deserializePixels(text, pixels.size))
        assertEquals("T4", PixelArt.serializePixels(IntArray(4)))
        assertArrayEquals(IntArray(4), PixelArt.deserializePixels("T4", 4))
        // An empty string must decode to an all-zero array of the requested size.
        assertArrayEquals(IntArray(4), PixelArt.deserializePixels("", 4))
    }

    @Test
    fun fromLayersAndToLayersKeepThreeLayers() {
        // Each layer gets one distinct coloured cell, so a swap or a lost layer breaks the
        // equality check.
        val layers = listOf("Background", "Main", "Foreground").mapIndexed { i, name ->
            Layer(name, 2).apply { setPixel(i % 2, i / 2, Color.RED + i) }
        }
        val art = PixelArt.fromLayers(name = "Art", gridSize = 2, layers = layers, existingId = 7)
        assertEquals(7L, art.id)
        assertEquals(layers, PixelArt.toLayers(art))
    }

    @Test
    fun blendingAndFlatteningHalfTransparentColours() {
        val halfBlue = Color.argb(128, 0, 0, 255)
        // Half blue over red: red falls to 255 × 127/255 = 127, blue becomes 128, and the result
        // is opaque because the bottom colour is opaque.
        assertEquals(Color.argb(255, 127, 0, 128), ColorUtils.blendColors(Color.RED, halfBlue))
        assertEquals(halfBlue, ColorUtils.blendColors(Color.TRANSPARENT, halfBlue))
        assertEquals(Color.RED, ColorUtils.blendColors(Color.RED, Color.TRANSPARENT))
        // Flattening works cell by cell, bottom to top, so cell 0 blends and cell 1 keeps half
        // blue over an empty cell.
        val flat = ColorUtils.flattenLayers(listOf(intArrayOf(Color.RED, 0, 0, 0), intArrayOf(halfBlue, halfBlue, 0, 0)), 2)
        assertEquals(listOf(Color.argb(255, 127, 0, 128), halfBlue, 0, 0), flat.toList())
    }

    @Test
    fun exportLeavesHiddenLayersOutAndScalesEachCell() {
        val bottom = Layer("Background", 2).apply { setPixel(0, 0, Color.RED); setPixel(1, 1, Color.GREEN) }
        val hidden = Layer("Main", 2, visible = false).apply { setPixel(1, 1, Color.BLUE) }
        // Two cells scaled by 3 give a 6 × 6 bitmap. Pixels (0,0) and (2,2) fall in cell (0,0),
        // which is red. Pixel (3,0) falls in the empty cell (1,0). Pixels (3,3) and (5,5) fall in
        // cell (1,1), which stays green because the blue layer is hidden.
        val bitmap = PngExporter(app).renderLayersToBitmap(listOf(bottom, hidden), 2, 3)
        assertEquals(6, bitmap.width)
        assertEquals(listOf(Color.RED, Color.RED, 0, Color.GREEN, Color.GREEN),
            listOf(bitmap.getPixel(0, 0), bitmap.getPixel(2, 2), bitmap.getPixel(3, 0), bitmap.getPixel(3, 3), bitmap.getPixel(5, 5)))
    }
}

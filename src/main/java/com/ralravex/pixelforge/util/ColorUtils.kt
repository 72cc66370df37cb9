package com.ralravex.pixelforge.util

import android.graphics.Color
import kotlin.math.roundToInt

object ColorUtils {

    /**
     * Blends two colors. [top] is drawn with [top]'s alpha over [bottom].
     * Returns the resulting color (non-premultiplied).
     */
    fun blendColors(bottom: Int, top: Int): Int {
        val topAlpha = Color.alpha(top) / 255f
        val bottomAlpha = Color.alpha(bottom) / 255f

        if (topAlpha >= 1f) return top
        if (topAlpha <= 0f) return bottom

        val outAlpha = topAlpha + bottomAlpha * (1f - topAlpha)
        if (outAlpha <= 0f) return 0

        val outR = ((Color.red(top) * topAlpha + Color.red(bottom) * bottomAlpha * (1f - topAlpha)) / outAlpha).roundToInt()
        val outG = ((Color.green(top) * topAlpha + Color.green(bottom) * bottomAlpha * (1f - topAlpha)) / outAlpha).roundToInt()
        val outB = ((Color.blue(top) * topAlpha + Color.blue(bottom) * bottomAlpha * (1f - topAlpha)) / outAlpha).roundToInt()
        val outA = (255 * outAlpha).roundToInt().coerceIn(0, 255)

        return Color.argb(outA, outR.coerceIn(0, 255), outG.coerceIn(0, 255), outB.coerceIn(0, 255))
    }

    /**
     * Flattens a list of layer pixel arrays into a single composite array.
     * Layers are drawn bottom-to-top in list order.
     */
    fun flattenLayers(layerPixels: List<IntArray>, size: Int): IntArray {
        val result = IntArray(size * size) { Color.TRANSPARENT }
        for (layer in layerPixels) {
            for (i in result.indices) {
                if (i < layer.size && layer[i] != Color.TRANSPARENT) {
                    result[i] = blendColors(result[i], layer[i])
                }
            }
        }
        return result
    }

    fun colorToHex(color: Int): String {
        return "#%06X".format(0xFFFFFF and color)
    }

    fun hexToColor(hex: String): Int {
        return Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")
    }

    fun hsvToColor(hue: Float, saturation: Float, value: Float): Int {
        return Color.HSVToColor(floatArrayOf(hue, saturation, value))
    }

    fun colorToHsv(color: Int): FloatArray {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        return hsv
    }

    /**
     * Returns the perceived brightness of a color (0f to 1f) using the YIQ formula.
     */
    fun brightness(color: Int): Float {
        val r = Color.red(color) / 255f
        val g = Color.green(color) / 255f
        val b = Color.blue(color) / 255f
        return 0.299f * r + 0.587f * g + 0.114f * b
    }

    /**
     * Returns white or black text color for best contrast on the given background.
     */
    fun contrastTextColor(background: Int): Int {
        return if (brightness(background) > 0.5f) Color.BLACK else Color.WHITE
    }

    /**
     * Returns a lighter version of the color by blending toward white.
     */
    fun lighten(color: Int, factor: Float): Int {
        val f = factor.coerceIn(0f, 1f)
        val r = (Color.red(color) + (255 - Color.red(color)) * f).roundToInt().coerceAtMost(255)
        val g = (Color.green(color) + (255 - Color.green(color)) * f).roundToInt().coerceAtMost(255)
        val b = (Color.blue(color) + (255 - Color.blue(color)) * f).roundToInt().coerceAtMost(255)
        return Color.argb(Color.alpha(color), r, g, b)
    }

    /**
     * Returns a darker version of the color by blending toward black.
     */
    fun darken(color: Int, factor: Float): Int {
        val f = (1f - factor).coerceIn(0f, 1f)
        val r = (Color.red(color) * f).roundToInt().coerceAtLeast(0)
        val g = (Color.green(color) * f).roundToInt().coerceAtLeast(0)
        val b = (Color.blue(color) * f).roundToInt().coerceAtLeast(0)
        return Color.argb(Color.alpha(color), r, g, b)
    }

    /**
     * Compares two colors, treating any two fully transparent colors as equal.
     */
    fun colorsEqual(a: Int, b: Int): Boolean {
        if (Color.alpha(a) == 0 && Color.alpha(b) == 0) return true
        return a == b
    }
}

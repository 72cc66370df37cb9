/*
 * Parses text typed into a hex field into a color, then moves the hue, saturation and value seek
 * bars and the preview to match. It shares two flags with the slider listener. It ignores edits
 * made while updatingFromSliders is true, and it raises updatingFromHex while setting the bars so
 * the slider callbacks skip them.
 */
package com.ralravex.pixelforge.ui.canvas

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.SeekBar
import com.ralravex.pixelforge.util.ColorUtils
import java.util.concurrent.atomic.AtomicReference

class HexInputWatcher internal constructor(
  private val updatingFromSliders: AtomicReference<Boolean?>,
  private val updatingFromHex: AtomicReference<Boolean?>,
  private val hueBar: SeekBar,
  private val satBar: SeekBar,
  private val valBar: SeekBar,
  private val previewView: View) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
      // Skip edits made by the slider listener to avoid a feedback loop
      if (this.updatingFromSliders.get() != true) {
        if (s == null) {
          return
        }

        val hexCode = s.toString().trim()

        try {
          // Any exception from converting or applying the color is swallowed, so partial input
          // such as a half-typed code changes nothing.
          val colorInt = ColorUtils.hexToColor(hexCode)
          val hsv = FloatArray(3)
          Color.colorToHSV(colorInt, hsv)
          this.updatingFromHex.set(true)
          this.hueBar.setProgress(hsv[0].toInt())
          // Saturation and value come back in 0..1 and are scaled to progress, e.g. 0.5 becomes
          // 50, while hue stays in degrees.
          this.satBar.setProgress((hsv[1] * 100f).toInt())
          this.valBar.setProgress((hsv[2] * 100f).toInt())
          CanvasFragment.updatePreview(this.previewView, colorInt)
          this.updatingFromHex.set(false)
        } catch (e: Exception) {
        }
      }
    }
  }

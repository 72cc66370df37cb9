/*
 * Rebuilds a color from the three seek bars when the user drags one, then updates the preview and
 * writes the matching hex text. Changes that are not from the user, or that happen while
 * updatingFromHex is set, are skipped. updatingFromSliders wraps the text write so the hex watcher
 * ignores it.
 */
package com.ralravex.pixelforge.ui.canvas

import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import com.ralravex.pixelforge.util.ColorUtils
import java.util.concurrent.atomic.AtomicReference

class HsvSeekListener internal constructor(
  private val updatingFromHex: AtomicReference<Boolean?>,
  private val updatingFromSliders: AtomicReference<Boolean?>,
  private val hexInput: EditText,
  private val hueBar: SeekBar,
  private val satBar: SeekBar,
  private val valBar: SeekBar,
  private val previewView: View) : SeekBar.OnSeekBarChangeListener {
    public override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
      if (fromUser && this.updatingFromHex.get() != true) {
        this.updatingFromSliders.set(true)
        val color: Int = CanvasFragment.currentHsvColor(this.hueBar, this.satBar, this.valBar)
        CanvasFragment.updatePreview(this.previewView, color)
        this.hexInput.setText(ColorUtils.colorToHex(color))
        // Moves the cursor to the end of the new text so further typing appends.
        this.hexInput.setSelection(this.hexInput.getText().length)
        this.updatingFromSliders.set(false)
      }
    }

    public override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    public override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
  }

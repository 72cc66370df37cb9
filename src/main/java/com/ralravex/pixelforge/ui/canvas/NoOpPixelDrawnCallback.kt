/*
 * A pixel-drawn callback taking x, y and colour that does nothing.
 */
package com.ralravex.pixelforge.ui.canvas

internal object NoOpPixelDrawnCallback :
  Function3<Int, Int, Int, Unit> {
  override fun invoke(x: Int, y: Int, color: Int) {
  }
}

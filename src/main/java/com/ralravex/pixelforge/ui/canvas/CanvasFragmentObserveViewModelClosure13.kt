package com.ralravex.pixelforge.ui.canvas

internal object CanvasFragmentObserveViewModelClosure13 :
  Function3<Int, Int, Int, Unit> {
  override fun invoke(first: Int, second: Int, third: Int) {
  }
}

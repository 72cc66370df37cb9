package com.ralravex.pixelforge.ui.canvas

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class CanvasFragmentSamAndroidxLifecycleObserverClosure0<T : Any?>(
  private val function: Function1<T?, Unit>,
) : Observer<T>, FunctionAdapter {
  override fun getFunctionDelegate(): Function<*> = function

  override fun equals(other: Any?): Boolean {
    val result: Boolean
    if (other is Observer<*> && other is FunctionAdapter) {
      result = functionDelegate == (other as FunctionAdapter).functionDelegate
    } else {
      result = false
    }
    return result
  }

  override fun hashCode(): Int {
    return functionDelegate.hashCode()
  }

  override fun onChanged(value: T) {
    function.invoke(value)
  }
}

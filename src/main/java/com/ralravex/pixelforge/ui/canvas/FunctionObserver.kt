/*
 * Adapts a Kotlin function to a LiveData Observer, passing each changed value to that function.
 */
package com.ralravex.pixelforge.ui.canvas

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver<T>(
  private val function: Function1<T?, Unit>,
) : Observer<T>, FunctionAdapter {
  override fun getFunctionDelegate(): Function<*> = function

  override fun equals(other: Any?): Boolean {
    // Equality and hashing go by the wrapped function, so two wrappers of the same function
    // compare equal.
    return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
  }

  override fun hashCode(): Int {
    return functionDelegate.hashCode()
  }

  override fun onChanged(value: T) {
    function.invoke(value)
  }
}

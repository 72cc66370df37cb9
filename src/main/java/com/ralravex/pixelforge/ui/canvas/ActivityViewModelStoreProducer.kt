/*
 * Supplies the host activity's ViewModelStore, so view models resolved through it are shared at
 * activity scope.
 */
package com.ralravex.pixelforge.ui.canvas

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(
  private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
      return this.fragment.requireActivity().viewModelStore
    }
  }

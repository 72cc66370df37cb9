package com.ralravex.pixelforge.ui.canvas

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class CanvasFragmentSpecialInlinedActivityViewModelsDefaultClosure(
  private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
      val viewModelStore: ViewModelStore = this.fragment.requireActivity().viewModelStore
      return viewModelStore
    }
  }

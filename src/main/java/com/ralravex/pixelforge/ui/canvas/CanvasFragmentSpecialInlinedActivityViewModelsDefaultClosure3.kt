package com.ralravex.pixelforge.ui.canvas

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class CanvasFragmentSpecialInlinedActivityViewModelsDefaultClosure3(
  private val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
      val factory: ViewModelProvider.Factory = this.fragment.requireActivity().defaultViewModelProviderFactory
      return factory
    }
  }

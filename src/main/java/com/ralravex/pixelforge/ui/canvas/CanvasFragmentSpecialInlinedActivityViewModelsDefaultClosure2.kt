package com.ralravex.pixelforge.ui.canvas

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class CanvasFragmentSpecialInlinedActivityViewModelsDefaultClosure2(
  private val extrasProducer: Function0<CreationExtras?>?,
  private val fragment: Fragment) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
      val result: CreationExtras
      if (this.extrasProducer != null) {
        val extras = this.extrasProducer.invoke() as CreationExtras?
        if (extras != null) {
          result = extras
        } else {
          result = this.fragment.requireActivity().defaultViewModelCreationExtras
        }
      } else {
        result = this.fragment.requireActivity().defaultViewModelCreationExtras
      }

      return result
    }
  }

/*
 * Supplies view model creation extras: the given producer's result when it yields one, otherwise
 * the host activity's default extras.
 */
package com.ralravex.pixelforge.ui.canvas

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProducer(
  private val extrasProducer: Function0<CreationExtras?>?,
  private val fragment: Fragment) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
      return this.extrasProducer?.invoke() ?: this.fragment.requireActivity().defaultViewModelCreationExtras
    }
  }

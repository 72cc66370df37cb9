/*
 * Supplies the host activity's default ViewModel factory each time it is invoked.
 */
package com.ralravex.pixelforge.ui.canvas

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProducer(
  private val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
      // requireActivity throws if the fragment is not attached to an activity.
      return this.fragment.requireActivity().defaultViewModelProviderFactory
    }
  }

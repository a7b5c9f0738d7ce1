/*
 * Scrolls the RecyclerView once, when the layout first changes: it moves to the fragment's two
 * stored offsets and then sets the fragment's step to FIND_ONE.
 */
package com.netease.buff.discovery_ui.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import extensions.scrollToOffset

class RecyclerScrollOnLayoutListener(
  private val recyclerView: RecyclerView,
  private val fragment: ListingConfirmFragment
) : View.OnLayoutChangeListener {

  override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
    // Removing itself first means later layout passes do not scroll the list again.
    v.removeOnLayoutChangeListener(this)
    recyclerView.scrollToOffset(fragment.firstOffset, fragment.secondOffset)
    fragment.step = ListingConfirmFragment.Step.FIND_ONE
  }
}

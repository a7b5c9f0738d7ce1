package com.netease.buff.discovery_ui.ui

import refresh.RefreshManager

/**
 * Reloads the fragment's list when the observed goods state changes.
 */
class GoodsStateReceiver(private val fragment: DiscoveryRelatedSellOrderFragment) : RefreshManager.Listener() {

  override fun onRefresh() {
    // Any change from the registered sources reloads the whole list rather than a single item.
    fragment.reload()
  }
}

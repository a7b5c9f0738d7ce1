package com.netease.buff.discovery_ui.ui

import goods.GoodsStateMonitor

/**
 * Reloads the fragment's list when the observed goods state changes.
 */
class GoodsStateReceiver(private val fragment: DiscoveryRelatedSellOrderFragment) : GoodsStateMonitor.GoodsStateListener() {

  override fun onStateChanged() {
    // Any change from the registered sources reloads the whole list rather than a single item.
    fragment.reload()
  }
}

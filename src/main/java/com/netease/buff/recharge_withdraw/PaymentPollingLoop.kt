package com.netease.buff.recharge_withdraw

import ui.dialog.DelayHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import extensions.launchTask
import sv.offerSafely

// Starts a status check `count` times, waiting `delay` after each one, then reports failure.
internal suspend fun paymentPollingLoop(
  scope: CoroutineScope,
  orderID: String,
  flow: Channel<Boolean>,
  count: Int,
  delay: Long
) {
  repeat(count) {
    scope.launchTask {
      paymentStatusCheck(orderID, flow)
    }
    DelayHelper.delayMillis(delay)
  }
  // Sent once all waits are done: count 5 and delay 2000 gives false after 10 s, and count 0 sends
  // it at once.
  flow.offerSafely(false)
}

/*
 * Polls an order's payment status up to count times, `delay` apart, and suspends until the first
 * answer: true from any check, or false after polling ends.
 */
package com.netease.buff.recharge_withdraw

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import utils.launchJob

internal suspend fun paymentSuccessCheck(
  scope: CoroutineScope,
  count: Int,
  delay: Long,
  orderID: String
): Boolean {
  val flow: Channel<Boolean> = Channel()
  val job: Job = scope.launchJob {
    paymentPollingLoop(
      this,
      orderID,
      flow,
      count,
      delay
    )
  }
  val success: Boolean = flow.receive()
  // The checks run inside this job, so cancelling it also stops later polls.
  job.cancel()
  flow.cancel()
  return success
}

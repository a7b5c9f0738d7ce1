/*
 * No-op callback, used as the preview prompt's secondary action.
 */
package com.netease.buff.recharge_withdraw

object EmptyAction : () -> Unit {
  override fun invoke() {}
}

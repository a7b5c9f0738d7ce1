/*
 * A string callback that ignores its message, for when no reaction is wanted.
 */
package com.netease.buff.userCenter.pay

object EmptyStringCallback : (String) -> Unit {
    override fun invoke(message: String) {}
}

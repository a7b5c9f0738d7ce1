/*
 * Singleton dialog click handler with an empty body, for buttons needing no action.
 */
package com.netease.buff.userCenter.pay

import android.content.DialogInterface

object DismissClick : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {}
}

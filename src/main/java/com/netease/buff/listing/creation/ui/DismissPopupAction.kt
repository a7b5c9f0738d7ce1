/*
 * Wraps dismissing the given popup window as a no-argument function.
 */
package com.netease.buff.listing.creation.ui

import android.widget.PopupWindow

internal class DismissPopupAction(private val window: PopupWindow) : () -> Unit {

    override fun invoke() {
        window.dismiss()
    }
}

/*
 * Dismisses the held popup window each time this runnable runs.
 */
package com.netease.buff.entry

import android.widget.PopupWindow

class DismissPopupRunnable(val window: PopupWindow): Runnable {
    override fun run() {
        window.dismiss()
    }
}

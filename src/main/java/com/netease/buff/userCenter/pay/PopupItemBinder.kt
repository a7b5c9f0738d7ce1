/*
 * Binds each popup menu item. It casts the item view to TextView, and any other view type throws
 * ClassCastException. It then sets the minimum width and passes the item to handleMenuItemClickOf.
 */
package com.netease.buff.userCenter.pay

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

class PopupItemBinder(private val width: Int, private val activity: SplitPayActivity) :
    ((View, SplitPayActivity.MoreMenuItem, PopupWindow) -> Unit) {

    override fun invoke(itemView: View, item: SplitPayActivity.MoreMenuItem, popup: PopupWindow) {
        val textView = itemView as TextView
        textView.minimumWidth = width
        SplitPayActivity.handleMenuItemClickOf(activity, textView, item, popup)
    }
}

/*
 * Each invoke loads the bill_order_icon drawable from app resources and wraps it in a
 * DrawableInfo; a null lookup throws through !!.
 */
package com.netease.buff.market.model

import androidx.core.content.res.ResourcesCompat
import com.netease.buff.core.AppContext
import graphics.DrawableInfo
import com.netease.buff.R.drawable

object BillOrderDrawableProvider: Function0<DrawableInfo> {

    override fun invoke(): DrawableInfo {
        return ResourcesCompat.getDrawable(AppContext.get().resources, drawable.bill_order_icon, null).let {
            DrawableInfo(it!!)
        }
    }
}

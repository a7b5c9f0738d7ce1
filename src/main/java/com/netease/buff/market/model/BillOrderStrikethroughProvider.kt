/*
 * Each invoke returns a new StrikethroughSpan rather than a shared instance.
 */
package com.netease.buff.market.model

import android.text.style.StrikethroughSpan

object BillOrderStrikethroughProvider : Function0<StrikethroughSpan> {

    override fun invoke() = StrikethroughSpan()
}

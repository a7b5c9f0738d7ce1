/*
 * Lists the child options of a single parent pay method and inflates every row from one fixed
 * layout. Each view holder gets the parent PayMethodInfo and a new ChildPayMethodSelector, so a
 * tap on any row reaches the activity together with its parent method.
 */
package com.netease.buff.userCenter.pay

import adapter.BaseListAdapter
import android.view.View
import com.netease.buff.market.model.PayMethodChildInfo
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.databinding.PayMethodItemBinding as PayMethodChildBinding
import app.resources.IntegerRes
import pay.view.PayMethodChildViewHolder

internal class PayMethodChildAdapter(
    private val info: PayMethodInfo,
    private val activity: PayActivity,
    list: List<PayMethodChildInfo>
) : BaseListAdapter<PayMethodChildInfo>(list) {
    override fun getItemLayout(pos: Int): Int {
        return IntegerRes.payMethodChildItem
    }


    override fun createViewHolder(view: View): BaseListAdapter.ViewHolder<PayMethodChildInfo> {
        val binding = PayMethodChildBinding.bind(view)
        val selector = ChildPayMethodSelector(activity)
        val info = info
        return PayMethodChildViewHolder(binding, info, selector)
    }
}

/*
 * Holds the line item for a plain row with no bound views; render only keeps the latest item.
 */
package app.homepage2

import com.netease.buff.databinding.SimpleLineBinding
import app.paging.PagingViewHolder
import com.netease.buff.market.model.HomePageLineItem

/**
 *  没有花里胡哨
 */
class SimpleLineHolder(val binding: SimpleLineBinding): PagingViewHolder<HomePageLineItem>(binding.root) {

    var item: HomePageLineItem? = null

    override fun render(dataPosition: Int, item: HomePageLineItem) {
        this.item = item
    }


}

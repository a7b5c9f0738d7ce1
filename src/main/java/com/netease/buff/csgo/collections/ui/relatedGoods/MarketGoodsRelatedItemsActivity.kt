/*
 * Shows a list screen driven by a CollectionNavigator.SearchParams intent extra. The extra is read
 * lazily and passed whole to MarketGoodsRelatedItemsFragment2, so that fragment decides what the
 * search returns.
 */
package com.netease.buff.csgo.collections.ui.relatedGoods

import androidx.fragment.app.Fragment
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.activity.list.BaseListActivity
import res.Strings
import app.listing.router.CollectionNavigator

class MarketGoodsRelatedItemsActivity : BaseListActivity() {

    override val pvTitleRes: Int = Strings.relatedGoodsTitle

    val args by lazy {
        CoreSettings.requireExtra<CollectionNavigator.SearchParams>(this)
    }

    override fun createFragment(): Fragment {
        return MarketGoodsRelatedItemsFragment2.newInstance(args)
    }
}

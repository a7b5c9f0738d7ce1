/*
 * Hosts the related sell order list: reads `RelatedSellOrderArgs` from "_arg", has `PostRouter`
 * build the fragment once from the post id and sell orders, and returns it as the list fragment.
 */
package com.netease.buff.topic.ui

import androidx.fragment.app.Fragment
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.activity.list.ListActivity
import res.AuditTypeRes
import app.listing.router.PostRouter

class TopicPostRelatedSellOrderActivity : ListActivity() {

    override val titleRes: Int
        get() = AuditTypeRes.relatedSellOrdersTitle

    /**
     * `!!` throws when the args are missing.
     */
    private val argsLazy = lazy {
        (intent?.getSerializableExtra("_arg") as? PostRouter.RelatedSellOrderArgs)!!
    }

    private val args by argsLazy

    private val requestLazy = kotlin.lazy {
        PostRouter.createRelatedSellOrderFragment(args.getPostId(), args.getSellOrders())
    }

    val request: Fragment by requestLazy

    /**
     * The cast throws if the router returns a non-`BaseFragment`.
     */
    override fun getFragment(): BaseFragment = request as BaseFragment
}

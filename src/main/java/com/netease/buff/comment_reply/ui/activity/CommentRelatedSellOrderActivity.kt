/*
 * Hosts the related-sell-order list by building its fragment through the router from the
 * serialized "_arg" extra.
 */
package com.netease.buff.comment_reply.ui.activity

import androidx.fragment.app.Fragment
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.activity.list.ListActivity
import com.netease.buff.R
import router.CommentAndReplyRouter

class CommentRelatedSellOrderActivity : ListActivity() {
    /**
     * If the extra is missing or has another type, the !! throws on first access.
     */
    val args: CommentAndReplyRouter.RelatedSellOrderArgs by lazy {
        (intent?.getSerializableExtra("_arg") as? CommentAndReplyRouter.RelatedSellOrderArgs)!!
    }

    override val titleRes: Int = R.string.comment_related_sell_orders

    val dataSource: Fragment by lazy {
        CommentAndReplyRouter.relatedSellOrderFragment(args.commentId, args.replyId, args.sellOrders)
    }

    /**
     * The router's fragment must be a BaseFragment, or this cast throws.
     */
    override fun getFragment(): BaseFragment = dataSource as BaseFragment
}

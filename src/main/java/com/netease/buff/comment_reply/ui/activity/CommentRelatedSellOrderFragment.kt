/*
 * Serves the related-sell-order list for a comment or a reply. The first request returns the
 * orders passed in through the arguments. Each later request refetches the comment's replies,
 * takes the target reply's or the comment's sell orders, and pushes that updated reply or comment
 * into CommentStore. A failed fetch keeps whatever the list already shows.
 */
package com.netease.buff.comment_reply.ui.activity

import androidx.annotation.Keep
import com.netease.buff.comment_reply.network.response.CommentRepliesDisplay
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.discovery_ui.network.response.DiscoveryRelatedSellOrderResponse
import com.netease.buff.discovery_ui.ui.DiscoveryRelatedSellOrderFragment
import extensions.withWorkers
import com.netease.buff.market.model.SellOrder
import delegates.fragmentProperty
import comment.RepliesRequest
import app.endpoints.OkResult
import router.CommentAndReplyRouter
import app.common.ui.CommentStore

@Keep
class CommentRelatedSellOrderFragment: DiscoveryRelatedSellOrderFragment() {
    private val args by fragmentProperty(this) {
        (arguments?.getSerializable("_arg") as? CommentAndReplyRouter.RelatedSellOrderArgs)!!
    }

    /**
     * This flag is cleared on the first call, so only the first performRequest uses
     * args.sellOrders.
     */
    private var useOriginSellOrders = true

    override suspend fun performRequest(
        startPage: Int,
        pageSize: Int,
        force: Boolean
    ): ValidatedResult<DiscoveryRelatedSellOrderResponse> {
        var sellOrders: List<SellOrder>?
        // The first request shows the sell orders passed in; later ones reload them from the replies
        if (useOriginSellOrders) {
            useOriginSellOrders = false

            sellOrders = args.sellOrders
        } else {
            val request = withWorkers {
                // Requests page 1 with a page size of 1 for this comment and reply.
                RepliesRequest(args.commentId, args.replyId, 1, 1).execute()
            }

            if (request is OkResult) {
                val replies = CommentRepliesDisplay(request.data)
                if (args.replyId != null) {
                    // If the reply is not in the returned page, target is null, nothing is stored,
                    // and the list becomes empty.
                    val target = replies.replies.firstOrNull { it.reply.id == args.replyId }
                    if (target != null) {
                        CommentStore.updateReply(target)
                    }
                    sellOrders = target?.sellOrders
                } else {
                    val display = replies.display
                    CommentStore.updateComment(display)
                    sellOrders = display.sellOrders
                }
                if (sellOrders == null) {
                    sellOrders = mutableListOf<SellOrder>()
                }
            } else if (request is MessageResult) {
                // On a message result, the orders currently in the adapter are reused, so the list
                // stays unchanged.
                sellOrders = adapter.items.filterIsInstance<SellOrder>()
            } else {
                // Any result that is neither OkResult nor MessageResult throws.
                throw NoWhenBranchMatchedException()
            }
        }

        // orEmpty covers a null args.sellOrders on the first request.
        return OkResult(DiscoveryRelatedSellOrderResponse(sellOrders.orEmpty().toMutableList()))
    }
}

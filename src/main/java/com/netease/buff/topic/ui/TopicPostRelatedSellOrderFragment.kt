package com.netease.buff.topic.ui

import androidx.annotation.Keep
import com.netease.buff.topic.TopicPostEvents as TopicPostStore
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.discovery_ui.network.response.DiscoveryRelatedSellOrderResponse
import com.netease.buff.discovery_ui.ui.DiscoveryRelatedSellOrderFragment
import com.netease.buff.topic.model.BuffTopicPost
import delegates.fragmentProperty
import app.endpoints.OkResult
import topic.request.TopicPostListRequest
import com.netease.buff.topic.network.response.TopicPostListResponse
import com.netease.buff.market.model.SellOrder
import app.listing.router.PostRouter

@Keep
class TopicPostRelatedSellOrderFragment : DiscoveryRelatedSellOrderFragment() {

    private val args: PostRouter.RelatedSellOrderArgs by fragmentProperty(this) {
        (arguments?.getSerializable("_arg") as? PostRouter.RelatedSellOrderArgs)!!
    }

    /**
     * True only until the first request; every later load, including a refresh, fetches the post
     * again.
     */
    private var useOriginSellOrders = true

    /**
     * startPage and pageSize are not used; each call returns the whole list.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<DiscoveryRelatedSellOrderResponse> {
        val sellOrders = if (useOriginSellOrders) {
            // The first load shows the sell orders passed in with the arguments
            useOriginSellOrders = false

            args.getSellOrders().toMutableList()
        } else {
            // Reload the post to refresh its sell orders, keeping the current ones on failure
            val result = TopicPostListRequest(args.getPostId()).call()
            // A result with no items counts as a failure and keeps the current list.
            val page = ((result as? OkResult<*>)?.data as? TopicPostListResponse)?.data
            if (page != null && page.items.isNotEmpty()) {
                val newPost = page.items[0].toBuffTopicPost()
                // Binding comes before the store update and the sellOrders read, so both see the
                // page's users, goods, sell orders and topics.
                BuffTopicPost.bindInfo(newPost, page.topicInfos, page.goodsInfos, page.userInfos, page.sellOrderInfos, page.auctionOrderInfos)
                TopicPostStore.update(newPost)
                newPost.relatedSellOrderInfo
            } else {
                adapter.items.filterIsInstance<SellOrder>()
            }
        }

        return OkResult(DiscoveryRelatedSellOrderResponse(sellOrders))
    }
}

package com.netease.buff.topic.ui

import androidx.annotation.Keep
import cache.TopicPostStore
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.discovery_ui.network.response.DiscoveryRelatedSellOrderResponse
import com.netease.buff.discovery_ui.ui.DiscoveryRelatedSellOrderFragment
import com.netease.buff.topic.model.BuffTopicPost
import delegates.fragmentProperty
import app.endpoints.OkResult
import request.TopicPostRequest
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
            val result = asyncOnWorkers {
                TopicPostRequest(args.getPostId()).fetch()
            }.await()
            // A result with no items counts as a failure and keeps the current list.
            if (result is OkResult && result.getData().getPage().getItems().isNotEmpty()) {
                val page = result.getData().getPage()
                val newPost = page.getItems()[0].toBuffTopicPost()
                // Patching comes before the store update and the sellOrders read, so both see the
                // page's users, goods, sell orders, topics and assets.
                BuffTopicPost.patch(newPost, page.getUsers(), page.getGoodsInfos(), page.getSellOrders(), page.getTopics(), page.getAssetInfos())
                TopicPostStore.update(newPost)
                newPost.sellOrders
            } else {
                adapter.getItemList()
            }
        }

        return OkResult(DiscoveryRelatedSellOrderResponse(sellOrders))
    }
}

/*
 * Lists the bargain chats the user has sent, paged from BargainSentChatRequest for the current
 * game. Each row opens its chat on tap and can toggle the chat's pinned state. After a successful
 * pin the list is rearranged in place, and after an unpin it is fetched again. Each finished load
 * also calls NotificationCenter.refresh.
 */
package ixsaRia

import com.netease.buff.R
import com.netease.buff.databinding.ItemReceivedChatBinding as ItemBargainChatBinding
import app.bargain.request.BargainSentChatRequest
import app.bargain.request.BargainSetTopChatRequest
import app.endpoints.OkResult
import app.game.GameConfig
import app.listing.router.BargainRouter
import notification.NotificationCenter
import app.paging.SelectionPolicy
import com.netease.buff.bargain.network.model.BargainChat
import com.netease.buff.bargain.network.response.BargainChatListResponse
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import android.view.LayoutInflater
import android.view.ViewGroup

class BargainSentChatListFragment: ListFragment() {
    override val inPager: Boolean = true

    override val titleTextResId = R.string.bargain_sent_chats_title

    override val emptyTextResId = R.string.bargain_sent_chats_empty

    override val endedTextResId: Int = R.string.bargain_sent_chats_ended

    override val monitorGameSwitch = true

    /**
     * Both result kinds are returned unchanged. The game id is read on every call, so pages
     * requested after a game switch use the new game.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        return when (val result = BargainSentChatRequest(startPage, pageSize, PersistentConfig.currentGameId()).getValidatedResult()) {
            is MessageResult -> result
            is OkResult -> result
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): ReceivedChatViewHolder {
        val binding = ItemBargainChatBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ReceivedChatViewHolder(binding, "from_seller", { chat: BargainChat ->
            val goods = chat.goods!!
            val game = GameConfig.findGameByAppId(goods.appId)
            BargainRouter.startBargainChat(activity, game.id, chat.orderId, chat.id, goods.id)
        }, { onSetTopChat: BargainChat ->
            launchOnUI {
                // The request asks for the opposite of isTop. On failure its message is toasted,
                // and on success setTopChat gets the chat object still holding its old isTop
                // value.
                BargainSetTopChatRequest(onSetTopChat.id, !onSetTopChat.isTop).execute(onMessageResult = { result: MessageResult<BasicJsonResponse> ->
                    toastShort(result.message)
                }, onOK = {
                    setTopChat(onSetTopChat)
                })
            }
        })
    }

    private fun setTopChat(onSetTopChat: BargainChat) {
        // isTop holds the value from before the request, so false here means the chat has just
        // been pinned.
        if (!onSetTopChat.isTop) {
            // New position: after the pinned chats that sort ahead of this one
            val chats = adapter.items.filterIsInstance<BargainChat>().toMutableList()
            val rank = chats.count { it.isTop && onSetTopChat.updateTime <= it.updateTime }
            val targetIndex = chats.indexOfFirst { it.id == onSetTopChat.id }

            // These three fields are set again on the copy so the replacement keeps the same
            // buyer, goods and seller.
            val updateChat = onSetTopChat.copy(isTop = true)
            updateChat.buyer = onSetTopChat.buyer
            updateChat.goods = onSetTopChat.goods
            updateChat.seller = onSetTopChat.seller
            chats[targetIndex] = updateChat

            // With two pinned chats whose updateTime is at or after this one, rank is 2. The list
            // keeps the first of two rows with one key, so the chat moves up to there.
            chats.add(rank, updateChat)
            // toMutableList made a separate list, so adapter.items stays unchanged until
            // replaceAll receives the edited list.
            adapter.replaceAll(chats)
        } else {
            // After an unpin the local order is not rebuilt; the whole list is loaded again.
            reloadList()
        }
    }

    fun reloadList() {
        // Does nothing while binding is null; otherwise it shows the refresh indicator and reloads
        // the adapter with true.
        this.binding ?: return
        viewRefreshView.isRefreshing = true
        adapter.reload(true)
    }

    override fun onLoaded() {
        super.onLoaded()
        // Runs after the base class has handled the load.
        NotificationCenter.refresh()
    }
}

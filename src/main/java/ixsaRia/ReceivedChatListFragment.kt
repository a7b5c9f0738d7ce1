/*
 * Loads received bargain chats for the current game page by page and shows each one through a
 * ReceivedChatViewHolder that shows the buyer. Tapping a row opens that chat, and the long-press
 * menu sends a request that flips the chat's pinned state. When pinning succeeds, the list is
 * patched locally so the chat moves among the pinned rows; when unpinning succeeds, the whole list
 * reloads instead. After each load, NotificationCenter is told the chats were viewed.
 */
package ixsaRia

import android.view.LayoutInflater
import android.view.ViewGroup
import com.netease.buff.R
import com.netease.buff.bargain.network.model.BargainChat
import com.netease.buff.bargain.network.response.BargainChatListResponse
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.databinding.ItemReceivedChatBinding
import app.game.GameConfig
import notification.NotificationCenter
import app.paging.SelectionPolicy as HolderContract
import app.bargain.request.BargainReceivedChatRequest
import app.bargain.request.BargainSetTopChatRequest
import app.endpoints.OkResult
import app.listing.router.BargainRouter

class ReceivedChatListFragment : ListFragment() {

    override val inPager: Boolean
        get() = true
    override val monitorGameSwitch: Boolean
        get() = true
    override val titleTextResId: Int
        get() = R.string.received_chat_title
    override val emptyTextResId: Int
        get() = R.string.received_chat_empty
    override val endedTextResId: Int
        get() = R.string.received_chat_ended


    /**
     * Sends the page, page size and current game id; both result kinds come back unchanged, typed
     * as ValidatedResult.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        val result = BargainReceivedChatRequest(startPage, pageSize, PersistentConfig.currentGameId()).execute()
        return when (result) {
            is OkResult -> result
            is MessageResult -> result
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): ReceivedChatViewHolder {
        val binding = ItemReceivedChatBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        // The tap handler uses goods!!, so a chat without goods throws; the goods' appId is what
        // picks the game id for the router.
        return ReceivedChatViewHolder(binding, "from_buyer", { chat ->
            val goods = chat.goods!!
            val game = GameConfig.findGameByAppId(goods.appId)
            BargainRouter.startBargainChat(activity, game.id, chat.orderId, chat.id, goods.id)
        }, { onSetTopChat ->
            launchOnUI {
                // Asks for the opposite of the current isTop; a message result is shown as a
                // toast, and only an OK result touches the list.
                BargainSetTopChatRequest(onSetTopChat.id, !onSetTopChat.isTop).execute(onMessageResult = { result ->
                    toastShort(result.message)
                }, onOK = {
                    setTopChatOnUi(onSetTopChat)
                })
            }
        })
    }

    /**
     * Returns early once the view binding is gone; otherwise shows the refresh indicator while the
     * adapter reloads.
     */
    fun refreshList() {
        if (binding == null) return
        viewRefreshView.isRefreshing = true
        adapter.reload(true)
    }

    private fun setTopChatOnUi(onSetTopChat: BargainChat) {
        // Only a newly pinned chat is placed by hand; an unpinned chat gets a full reload instead.
        if (!onSetTopChat.isTop) {
            val chats = adapter.items.filterIsInstance<BargainChat>().toMutableList()
            val setTopIndex = chats.indexOfFirst {
                it.id == onSetTopChat.id
            }
            // The chat goes after every pinned chat that is at least as recent
            var insertIndex = 0
            // With pinned chats sent at 300, 200 and 100 and this chat at 250, only 300 counts, so
            // insertIndex is 1.
            chats.forEach {
                if (it.isTop) {
                    if (it.sendAt >= onSetTopChat.sendAt) {
                        insertIndex++
                    }
                }
            }
            // copy() carries only primary-constructor properties, so buyer, goods and seller are
            // set again to keep them on the new row.
            var set = onSetTopChat.copy(isTop = true).apply {
                buyer = onSetTopChat.buyer
                goods = onSetTopChat.goods
                seller = onSetTopChat.seller
            }
            // The old position also gets the pinned copy, so both entries hold the same pinned
            // chat.
            chats[setTopIndex] = set
            // The copy is also put at insertIndex; the list keeps the first of two rows with one
            // key, so the chat moves up among the pinned ones.
            chats.add(insertIndex, set)
            adapter.replaceAll(chats)
        } else {
            refreshList()
        }
    }

    override fun onLoaded() {
        super.onLoaded()
        NotificationCenter.onBargainChatsViewed()
    }


}

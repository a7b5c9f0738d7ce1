/*
 * Binds the current user's chat messages through the shared helpers of
 * [BargainChatLeftViewHolder], with isLeft set to false. The holder keeps the last bound item in
 * data. Each click listener and the updater read that item's bargain only when they run, so bind
 * must come first: data is lateinit, and reading it earlier throws.
 */
package bargain.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.bargain.network.model.BargainChatItem
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.BargainChatRightItemBinding
import listener.DebouncedClickListener

/**
 * A message of the current user in the bargain chat, drawn on the right. It binds as
 * [BargainChatLeftViewHolder] does, with the same helpers.
 */
class BargainChatRightViewHolder(val activity: BuffActivity, val binding: BargainChatRightItemBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Replaced on each bind. The listeners are built once per holder, so they always act on
     * whichever item is bound at the time.
     */
    private lateinit var data: BargainChatItem

    /**
     * Sizing runs once per holder, not on every bind.
     */
    init {
        BargainChatLeftViewHolder.sizeEmojiContainer(binding.emojiContainer)
        BargainChatLeftViewHolder.sizeActionButtons(binding.actionDark, binding.action, binding.root.context)
    }

    /**
     * Cancel and reject act on the dark action button; pay and accept act on the plain one.
     */
    private val cancelListener = object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            // A message that carries no bargain ignores the click.
            val bargain = data.bargainItem ?: return
            BargainChatLeftViewHolder.cancelBargain(activity, binding.actionDark, bargain)
        }
    }

    private val payListener = object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            val bargain = data.bargainItem ?: return
            BargainChatLeftViewHolder.payBargain(activity, binding.action, bargain)
        }
    }

    private val rejectListener = object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            val bargain = data.bargainItem ?: return
            BargainChatLeftViewHolder.rejectBargain(activity, binding.actionDark, bargain.goodsId, bargain)
        }
    }

    private val acceptListener = object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            val bargain = data.bargainItem ?: return
            BargainChatLeftViewHolder.acceptBargain(activity, binding.action, bargain, bargain.goodsId)
        }
    }

    /**
     * A Runnable, so it can be handed to the helpers. It passes itself to bindBargainState along
     * with the four listeners, and bind hands this same instance to bindChatItem.
     */
    private val updater: Runnable = object : Runnable {
        override fun run() {
            val bargain = data.bargainItem ?: return
            BargainChatLeftViewHolder.bindBargainState(
                activity, binding.root, binding.title, binding.action, binding.actionDark, bargain,
                payListener, acceptListener, rejectListener, cancelListener, this
            )
        }
    }

    fun bind(item: BargainChatItem, showTime: Boolean, endText: String?) {
        this.data = item
        // endText is stored on the item and is also passed to the helper below.
        item.endText = endText
        BargainChatLeftViewHolder.bindChatItem(
            item, binding.time, binding.avatar, binding.nickname, binding.formContainer, binding.title,
            binding.content, binding.action, binding.actionDark, binding.emojiContainer, binding.textContainer,
            binding.hintText, showTime, updater, endText, isLeft = false
        )
    }
}

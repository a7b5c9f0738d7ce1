/*
 * On each resume the activity fetches the chat detail off the main thread and replaces its message
 * list with the result. Sending posts the typed text and then reloads the same way. The chat id
 * starts from the arguments and is replaced by the id the server returns, so later loads and sends
 * use it. The adapter reads the shared items list directly and picks a side by comparing each
 * message's user id with the signed-in user's.
 */
package com.netease.buff.bargain.ui.bargainChat

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bargain.request.BargainChatDetailRequest
import app.bargain.request.SendBargainChatMessageRequest
import app.listing.router.BargainRouter
import bargain.chat.BargainChatLeftViewHolder
import bargain.chat.BargainChatRightViewHolder
import com.netease.buff.R
import com.netease.buff.bargain.network.model.BargainChatItem
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.ActivityBargainChatBinding
import com.netease.buff.databinding.BargainChatLeftItemBinding
import com.netease.buff.databinding.BargainChatRightItemBinding
import extensions.clickWithDebounce
import extensions.hide
import extensions.launchUI
import extensions.show
import extensions.withIOContext

/**
 * The conversation of one bargain chat, opened by [BargainRouter.startBargainChat] with
 * [BargainRouter.BargainChatArgs] under "_arg": the messages of the chat, the other side's on the
 * left and the user's own on the right, a box to send a message and, when the sell order came
 * along, a button to make a bargain on it.
 */
class BargainChatActivity : BuffActivity() {

    private lateinit var binding: ActivityBargainChatBinding

    /**
     * The arguments must be present under "_arg"; otherwise the cast throws on first use.
     */
    private val args: BargainRouter.BargainChatArgs by lazy {
        intent.getSerializableExtra("_arg") as BargainRouter.BargainChatArgs
    }

    /** The chat id, from the arguments or else from the first detail that names it. */
    private var chatId: String? = null

    /**
     * The messages shown, in server order; each successful load replaces the whole list.
     */
    private val items = mutableListOf<BargainChatItem>()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = items.size

        // Messages whose user id equals the signed-in user's id go right, and all others go left.
        override fun getItemViewType(position: Int): Int =
            if (items[position].userId == PersistentConfig.user?.id) VIEW_TYPE_RIGHT else VIEW_TYPE_LEFT

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == VIEW_TYPE_RIGHT) {
                BargainChatRightViewHolder(this@BargainChatActivity, BargainChatRightItemBinding.inflate(layoutInflater, parent, false))
            } else {
                BargainChatLeftViewHolder(this@BargainChatActivity, BargainChatLeftItemBinding.inflate(layoutInflater, parent, false))
            }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Times are in seconds. A message at 1000 after one at 800 (gap 200) shows no time,
            // while after one at 600 (gap 400, over 300) it shows its time.
            val item = items[position]
            // The time is shown above the first message and above any that follows a pause.
            val showTime = position == 0 || item.creationTimeSeconds - items[position - 1].creationTimeSeconds > TIME_GAP_SECONDS
            when (holder) {
                is BargainChatLeftViewHolder -> holder.bind(position, item, showTime, null)
                is BargainChatRightViewHolder -> holder.bind(item, showTime, null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBargainChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setTitle(R.string.bargain_chat_title)
        // Seeds chatId; load may later replace it with the id the server reports.
        chatId = args.bargainChatId

        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = adapter

        binding.send.clickWithDebounce { send() }

        // The bargain button is shown only when the arguments carry a sell order; otherwise it
        // keeps its layout state.
        val sellOrder = args.sellOrder
        if (sellOrder != null) {
            binding.bargain.show()
            binding.bargain.clickWithDebounce {
                BargainRouter.startBargainCreation(this, sellOrder = sellOrder,
                    goodsIcon = sellOrder.goods?.iconUrl ?: "", goodsName = sellOrder.goods?.name ?: "")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Loaded on every return, so a bargain made or answered elsewhere shows at once.
        load()
    }

    /**
     * Errors go to the state text only while nothing is shown, so a failed refresh keeps the
     * existing messages and toasts instead.
     */
    private fun load() {
        launchUI {
            val result = withIOContext { BargainChatDetailRequest(args.gameId, args.sellOrderId, chatId).execute() }
            if (result is MessageResult) {
                if (items.isEmpty()) {
                    binding.stateText.show()
                    binding.stateText.text = result.message
                } else {
                    toastShort(result.message)
                }
            } else if (result is OkResult) {
                // Keeps the previous id when the detail names no chat.
                chatId = result.data.data.chat?.id ?: chatId
                items.clear()
                items.addAll(result.data.items)
                adapter.notifyDataSetChanged()
                // After a success, the state text either shows the empty message or is hidden, and
                // a non-empty list scrolls to its last message.
                if (items.isEmpty()) {
                    binding.stateText.show()
                    binding.stateText.setText(R.string.bargain_chat_empty)
                } else {
                    binding.stateText.hide()
                    binding.list.scrollToPosition(items.size - 1)
                }
            }
        }
    }

    /**
     * Blank or whitespace-only input sends nothing. The send button is disabled while the request
     * runs and enabled again whatever the result.
     */
    private fun send() {
        val text = binding.input.text.toString().trim()
        if (text.isEmpty()) {
            return
        }
        launchUI {
            binding.send.isEnabled = false
            val result = withIOContext { SendBargainChatMessageRequest(args.gameId, args.sellOrderId, chatId, text).execute() }
            binding.send.isEnabled = true
            if (result is MessageResult) {
                toastShort(result.message)
            } else if (result is OkResult) {
                // The input is cleared only on success, so a failed message stays for another try.
                // The reload then shows the chat as the server now has it.
                binding.input.setText("")
                load()
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_LEFT = 0
        private const val VIEW_TYPE_RIGHT = 1
        /**
         * Five minutes in seconds, compared with the difference of two creation times.
         */
        private const val TIME_GAP_SECONDS = 5 * 60
    }
}

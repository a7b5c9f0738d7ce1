/*
 * Fills one bargain chat row: the partner's avatar and name, the goods icon, price and tags, the
 * last message with an optional colour, the send time, an unread badge and asset labels.
 * messageType chooses whether the buyer or the seller is the partner shown. A tap calls
 * onChatClick, and a long press opens a popup whose set-top entry reads as pin or unpin and calls
 * onSetTopClick.
 */
package ixsaRia

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.bargain.network.model.BargainChat
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import app.like.formatDefaultCurrencyString
import com.netease.buff.databinding.ItemReceivedChatBinding
import extensions.appendUserName
import util.getColor
import util.getString
import extensions.hide
import extensions.loadAvatar
import extensions.loadGoodsIcon
import extensions.setClickListener
import extensions.show
import ui.dialog.HighlightTextFormatter
import app.paging.PagingItemBinder
import tags.TagBinder

class ReceivedChatViewHolder(private val binding: ItemReceivedChatBinding, private val messageType: String, private val onChatClick: (BargainChat) -> Unit, val onSetTopClick: (BargainChat) -> Unit) :
        RecyclerView.ViewHolder(binding.root), PagingItemBinder<BargainChat> {

    companion object {}

    /**
     * Listeners are set again on every bind, so a recycled row acts on the item it now shows.
     */
    override fun bind2(dataPosition: Int, item: BargainChat) {
        binding.root.setClickListener(onClick = { onChatClick(item) })
        binding.root.setOnLongClickListener {
            val popup = PopupMenu(binding.root.context, binding.anchor, Gravity.END)
            popup.inflate(R.menu.received_chat_actions)
            popup.menu.findItem(R.id.set_top).title = if (!item.isTop) getString(R.string.set_top) else getString(R.string.cancel_top)
            // Whichever menu item is chosen, onSetTopClick runs, and returning true marks the
            // click handled.
            popup.setOnMenuItemClickListener { menuItem ->
                onSetTopClick(item)
                true
            }
            popup.show()

            return@setOnLongClickListener true
        }
        // Show the chat partner that matches the message direction
        val user = when (messageType) {
            "from_buyer" -> item.buyer
            "from_seller" -> item.seller
            else -> null
        }

        // Any other messageType leaves user null, so the avatar and name are given nulls.
        binding.avatar.loadAvatar(user?.avatar)
        binding.name.text = SpannableStringBuilder().apply { appendUserName(user?.nickname, user?.vipType, user?.vipLevel) }
        binding.goodsIcon.loadGoodsIcon(item.goods?.iconUrl, item.appId.toString(), item.assetInfo)
        binding.price.text = item.price.formatDefaultCurrencyString()
        binding.title.text = item.lastMessage
        // Color.parseColor throws on an unreadable string; with no colour, the default is set so a
        // recycled row drops an earlier one.
        item.lastMessageColor?.let {
            binding.title.setTextColor(Color.parseColor(it))
        } ?: binding.title.setTextColor(getColor(R.color.text_default))


        // sendAt is in seconds; multiplying by 1000L gives milliseconds as a Long, so 5 becomes
        // 5000.
        binding.time.text = HighlightTextFormatter.formatTime(binding.root.context, item.sendAt * 1000L)

        // The badge text is cleared when hidden so a recycled row shows no old count.
        if (item.unreadCount > 0) {
            binding.unreadView.show()
            binding.unreadView.text = getString(R.string.unread_count, item.unreadCount)
        } else {
            binding.unreadView.hide()
            binding.unreadView.text = ""
        }

        // Missing goods pass an empty app id and null tags.
        GoodsItemFullWidthView.bind(
                binding.colorBar,
                listOf(binding.tagFirst, binding.tagSecond),
                listOf(TagBinder(binding.tagFirst), TagBinder(binding.tagSecond)),
                item.goods?.appId ?: "",
                item.goods?.tags,
                item.goods?.tagInfo
        )


        binding.label.text = item.assetInfo.label
        // The label shows only when it is non-null and not blank; a null label makes the check
        // null, which is not false, so it is hidden.
        binding.label.visibility = if (item.assetInfo.label?.isNullOrBlank() == false) View.VISIBLE else View.GONE
        binding.nameTagView.visibility = if(item.assetInfo.extraInfo?.nameTag?.isNullOrBlank() == false) View.VISIBLE else View.GONE
    }
}

/*
 * Binds a pay channel into the shared payment row: icon, name, description and its color. A tap
 * passes the channel to the constructor's callback. setTickSelected toggles the tick icon on its
 * own, so selection can change without rebinding.
 */
package payment.adapter

import util.getColor
import extensions.loadImage
import extensions.parseColorOrNull
import extensions.setClickListener
import extensions.setVisible
import com.netease.buff.databinding.ItemPaymentBinding
import app.resources.ColorRes
import com.netease.buff.market.model.PayMethodInfo

class PayChannelViewHolder(val itemBinding: ItemPaymentBinding, private val onItemClick: (PayMethodInfo.PayChannel) -> Unit)
    : PayMethodViewHolder(itemBinding) {

    fun bindPayChannel(payChannel: PayMethodInfo.PayChannel) {
        itemBinding.icon.loadImage(payChannel.iconUrl)
        itemBinding.name.text = payChannel.name
        itemBinding.description.text = payChannel.description
        // Falls back to the default description color when no color is given or parsing yields
        // null.
        itemBinding.description.setTextColor(payChannel.descriptionColor?.parseColorOrNull() ?: getColor(ColorRes.defaultDescriptionColor))
        itemBinding.root.setClickListener {
            onItemClick(payChannel)
        }
    }

    fun setTickSelected(isSelected: Boolean) {
        itemBinding.tickIcon.setVisible(isSelected)
    }
}

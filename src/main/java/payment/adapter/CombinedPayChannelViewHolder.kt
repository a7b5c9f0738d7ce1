/*
 * Binds a pay channel into the combined-payment row and manages its selection tick and third-party
 * price line. bindPayChannel sets the text and the click callback. setTickAndThirdPartyPrice then
 * toggles the tick and shows the price only for a selected channel while combined pay is on.
 */
package payment.adapter

import util.getColor
import extensions.hide
import extensions.parseColorOrNull
import extensions.setClickListener
import extensions.setVisible
import extensions.show
import com.netease.buff.databinding.ItemCombinedPaymentBinding
import app.resources.ColorRes
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.market.model.PayMethodInfo

class CombinedPayChannelViewHolder(val itemBinding: ItemCombinedPaymentBinding, private val onItemClick: (PayMethodInfo.PayChannel) -> Unit): RecyclerView.ViewHolder(itemBinding.root) {

   fun bindPayChannel(payChannel: PayMethodInfo.PayChannel) {
        itemBinding.name.text = payChannel.name
        itemBinding.description.text = payChannel.description
        itemBinding.description.setTextColor(payChannel.descriptionColor?.parseColorOrNull() ?: getColor(ColorRes.defaultDescriptionColor))
        itemBinding.root.setClickListener {
            onItemClick(payChannel)
        }
    }

    fun setTickAndThirdPartyPrice(isSelected: Boolean, isCombinedPay: Boolean, thirdPartyPriceText: String?) {
        itemBinding.tick.setVisible(isSelected)
        // Example: a channel that is selected while combined pay is off, or one that is not
        // selected while it is on, has its price cleared and hidden.
        if(isSelected && isCombinedPay) {
            setThirdPartyPriceText(thirdPartyPriceText)
        }else {
            setThirdPartyPriceText(null)
        }
    }

    fun setThirdPartyPriceText(thirdPartyPriceText: String?) {
        itemBinding.thirdPartyPriceTv.text = thirdPartyPriceText
        // Null or blank text hides the view, though blank text is still assigned first.
        if(thirdPartyPriceText?.isNotBlank() == true) {
            itemBinding.thirdPartyPriceTv.show()
        }else {
            itemBinding.thirdPartyPriceTv.hide()
        }
    }
}

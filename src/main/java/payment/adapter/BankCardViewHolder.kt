/*
 * Fills the shared payment row with a recommended bank card: its icon, name, description text and
 * color, and the add icon. A tap passes the bound card to the callback given at construction.
 */
package payment.adapter

import util.getColor
import extensions.loadImage
import extensions.parseColorOrNull
import extensions.setClickListener
import extensions.show
import com.netease.buff.databinding.ItemPaymentBinding
import app.resources.ColorRes
import com.netease.buff.market.model.PayMethodInfo

class BankCardViewHolder(val itemBinding: ItemPaymentBinding, private val onItemClick: (PayMethodInfo.RecommendBindBankCard) -> Unit)
    : PayMethodViewHolder(itemBinding) {
    fun bindBankCard(recommendBindBankCard: PayMethodInfo.RecommendBindBankCard) {
        itemBinding.icon.loadImage(recommendBindBankCard.iconUrl)
        itemBinding.name.text = recommendBindBankCard.name
        itemBinding.description.text = recommendBindBankCard.description
        // A missing description color, or one that parseColorOrNull turns into null, falls back to
        // the default description color.
        itemBinding.description.setTextColor(recommendBindBankCard.descriptionColor?.parseColorOrNull() ?: getColor(ColorRes.defaultDescriptionColor))
        itemBinding.root.setClickListener {
            onItemClick(recommendBindBankCard)
        }
        itemBinding.addIcon.show()
    }
}

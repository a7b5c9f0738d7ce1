package holder

import androidx.recyclerview.widget.RecyclerView
import app.like.CurrencyFormatter
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import com.netease.buff.R
import com.netease.buff.databinding.GoodsBargainItemBinding
import com.netease.buff.market.model.bargains.Bargain
import com.netease.buff.market.model.bargains.BargainingGoods
import extensions.gone
import extensions.show
import ui.dialog.HighlightTextFormatter
import util.parsePrice

/**
 * A row of the bargains made on one listing: who offered, the offer and when, with a check box
 * for the seller to pick the bargains to accept or reject. A tap toggles the row's selection.
 * The fragment passes the listing the bargains belong to as [goods]; the row shows only the bargain.
 */
class GoodsBargainViewHolder(
    private val binding: GoodsBargainItemBinding,
    private val holderContract: SelectionPolicy,
    @Suppress("UNUSED_PARAMETER") goods: () -> BargainingGoods
) : RecyclerView.ViewHolder(binding.root), PagingItemBinder<Bargain> {

    private var dataPosition = 0

    init {
        binding.root.setOnClickListener {
            if (holderContract.isItemSelectable(dataPosition)) {
                val selected = !holderContract.isSelected(dataPosition)
                holderContract.setSelected(dataPosition, selected)
                binding.checkButton.isChecked = selected
            }
        }
    }

    override fun render(dataPosition: Int, item: Bargain) {
        this.dataPosition = dataPosition
        binding.checkButton.isChecked = holderContract.isSelected(dataPosition)
        binding.buyerName.text = item.buyer?.nickname.orEmpty()
        val message = item.buyerMessage
        if (message.isNullOrBlank()) {
            binding.message.gone()
        } else {
            binding.message.show()
            binding.message.text = binding.root.context.getString(R.string.bargain_buyer_message, message)
        }
        binding.time.text = HighlightTextFormatter.formatTime(item.createdAtSeconds * 1000L, omitYearIfSame = true)
        binding.price.text = CurrencyFormatter.formatDualCurrency(item.price.parsePrice())
    }
}

/*
 * Renders section headers of the trade list. Delivery and retrieval headers show a title with a
 * count, the invalid header shows its own title, and any other group hides both. The clear button
 * publishes trade state.
 */
package app.tradeview

import com.netease.buff.databinding.TradeHeaderBinding
import resources.ResourceIds2
import androidx.recyclerview.widget.RecyclerView
import billorder.OrderGroup
import trades.TradesManager
import util.getString
import extensions.hide
import util.setClickAction
import extensions.show

class TradeHeaderViewHolder(val binding: TradeHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.clearButton.setClickAction(action = ClearButtonAction)
    }

    fun bind(tradeData: OrderGroup) {
        // Every branch sets the visibility of both titles, because a recycled holder keeps
        // whatever the last bind left.
        if (tradeData == OrderGroup.OrderGroupKind.delivery) {
            binding.invalidTitle.hide()
            binding.deliveryAndRetrievalTitle.show()
            // The count is read from TradesManager at bind time, so the text changes only when the
            // row is bound again.
            binding.deliveryAndRetrievalTitle.text = getString(ResourceIds2.text_be_delivered, TradesManager.getDeliverCount())
        } else if (tradeData == OrderGroup.OrderGroupKind.retrieval) {
            binding.invalidTitle.hide()
            binding.deliveryAndRetrievalTitle.show()
            binding.deliveryAndRetrievalTitle.text = getString(ResourceIds2.text_to_be_confirmed, TradesManager.getRetrievalCount())
        } else if (tradeData == OrderGroup.OrderGroupKind.invalid) {
            binding.invalidTitle.show()
            binding.deliveryAndRetrievalTitle.hide()
        } else {
            binding.invalidTitle.hide()
            binding.deliveryAndRetrievalTitle.hide()
        }
    }
    

    /**
     * One shared action, attached once in init, so every holder's button makes the same call.
     */
    object ClearButtonAction : () -> Unit {
        override fun invoke() {
            TradesManager.publishTradeState()
        }
    }
}

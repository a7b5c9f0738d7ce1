/*
 * Lists the channels of a pay method first, followed by recommended bank cards to bind, in a
 * single RecyclerView. The view type for each position is worked out from the sizes of the two
 * lists. updateData replaces both lists and redraws everything. Channel rows report clicks through
 * onSwitchPayChannel and card rows through onBindRecommendBankCard. A channel row is ticked when
 * its value equals the channel stored for the selected pay method, and only while
 * payMethodIsSelected is true.
 */
package payment.channel

import util.ViewUtils
import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ItemPaymentBinding as PayChannelBinding
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodInfo.PayChannel
import com.netease.buff.market.model.PayMethodInfo.RecommendBindBankCard
import payment.adapter.BankCardViewHolder
import payment.adapter.PayChannelViewHolder
import payment.adapter.PayMethodViewHolder

class PayChannelAdapter(
    private val onSwitchPayChannel: (PayChannel) -> Unit,
    private val onBindRecommendBankCard: (RecommendBindBankCard) -> Unit,
    private val selectedChannelMap: Map<String, PayMethodInfo.ChannelValue>
) : RecyclerView.Adapter<PayMethodViewHolder>() {

    /**
     * Its payMethodId is the key into selectedChannelMap when choosing which channel row to tick.
     */
    var selectedPayMethod: PayMethodInfo? = null

    var payMethodIsSelected = false

    private val payChannels = arrayListOf<PayChannel>()

    private val recommendBindBankCards = arrayListOf<RecommendBindBankCard>()

    override fun onBindViewHolder(holder: PayMethodViewHolder, position: Int) {
        when (getItemViewType(position)) {
            PAY_CHANNEL_VIEW_TYPE -> {
                holder as PayChannelViewHolder
                holder.bindPayChannel(payChannels[position])
                // Falls back to the last channel when no channel was chosen for this pay method
                val selectedChannelValue =
                    selectedPayMethod?.payMethodId?.let {
                        selectedChannelMap[it]
                    } ?: payChannels.last().channelValue
                holder.setTickSelected(
                    payChannels[position].channelValue == selectedChannelValue && payMethodIsSelected
                )
            }

            BIND_BANK_CARD_VIEW_TYPE -> {
                holder as BankCardViewHolder
                // Card rows follow the channels, so the card index is the position minus the
                // channel count. With 3 channels, position 4 maps to card index 1.
                holder.bindBankCard(
                    recommendBindBankCards[position - payChannels.size]
                )
            }
        }
    }

    /**
     * Both view types inflate the same item layout and differ only in holder class and click
     * callback.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayMethodViewHolder {
        val binding =
            PayChannelBinding.inflate(ViewUtils.getLayoutInflater(parent), parent, false)
        return when (viewType) {
            PAY_CHANNEL_VIEW_TYPE -> PayChannelViewHolder(
                binding,
                onSwitchPayChannel
            )

            BIND_BANK_CARD_VIEW_TYPE -> BankCardViewHolder(
                binding,
                onBindRecommendBankCard
            )

            else -> {
                // Only the two view types declared in the companion object are built.
                throw IllegalStateException("check viewType $viewType 's ExtraPayChannelViewHolder")
            }
        }
    }

    /**
     * Both lists are replaced together so the position-to-type mapping stays consistent with
     * getItemCount.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateData(
        payChannelList: List<PayChannel>,
        recommendBindBankCardList: List<RecommendBindBankCard>,
        payMethodInfo: PayMethodInfo,
        payMethodIsSelected: Boolean
    ) {
        this.selectedPayMethod = payMethodInfo
        this.payMethodIsSelected = payMethodIsSelected
        this.payChannels.run {
            clear()
            addAll(payChannelList)
        }
        this.recommendBindBankCards.run {
            clear()
            addAll(recommendBindBankCardList)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return payChannels.size + recommendBindBankCards.size
    }

    /**
     * With 3 channels and 2 cards, positions 0 to 2 are channels, 3 to 4 are cards, and any other
     * position throws.
     */
    override fun getItemViewType(position: Int) =
        when {
            position in payChannels.indices -> PAY_CHANNEL_VIEW_TYPE
            position in payChannels.size until payChannels.size + recommendBindBankCards.size -> BIND_BANK_CARD_VIEW_TYPE
            else -> throw IllegalStateException("check position $position item's view type")
        }

    companion object {
        /**
         * These values only need to differ from each other; getItemViewType and onCreateViewHolder
         * both branch on them.
         */
        private const val PAY_CHANNEL_VIEW_TYPE = 0

        private const val BIND_BANK_CARD_VIEW_TYPE = 1
    }
}

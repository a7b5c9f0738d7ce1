/*
 * Shows the pay channels of one pay method as rows and ticks the row whose channel value is stored
 * in selectedChannelMap under that method's payMethodId, but only while payMethodIsSelected is
 * true. updateData replaces the whole list and rebinds every row. Full binds record the ticked row
 * in selectedPosition. updateSelectedPosition and updateThirdPartyPrice then refresh only that
 * row, plus the previously ticked one, through string payloads. The partial bind path reads those
 * payloads and redraws just the tick state or just the third-party price text.
 */
package payment.channel

import util.ViewUtils
import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ItemCombinedPaymentBinding as CombinedPayChannelBinding
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodInfo.ChannelValue
import com.netease.buff.market.model.PayMethodInfo.PayChannel
import payment.adapter.CombinedPayChannelViewHolder

/**
 * selectedChannelMap is keyed by payMethodId and is read again on every bind, so entries the
 * caller changes later show up on the next refresh.
 */
class ChannelListAdapter(
    private val onItemClick: (PayChannel) -> Unit,
    private val selectedChannelMap: Map<String, ChannelValue>
) : RecyclerView.Adapter<CombinedPayChannelViewHolder>() {

    var payMethod: PayMethodInfo? = null

    /**
     * A row whose channel matches the map entry still shows no tick unless this is true.
     */
    var payMethodIsSelected = false

    /**
     * Holds the price text that updateThirdPartyPrice stores; the partial bind for the price
     * payload shows it only on the ticked row.
     */
    private var thirdPartyPriceText: String? = null

    /**
     * Set together with thirdPartyPriceText and passed to the holder on each tick or price
     * refresh.
     */
    var selected = false

    /**
     * Starts at 0, so until a bind or updateSelectedPosition finds a match, price updates are sent
     * to the first row.
     */
    private var selectedPosition = 0

    private val payChannels = arrayListOf<PayChannel>()

    override fun onBindViewHolder(holder: CombinedPayChannelViewHolder, position: Int) {
        holder.bindPayChannel(payChannels[position])
        // Recording the match here lets later price payloads reach the ticked row without
        // searching the list.
        val selectChannelValue = getSelectedChannelValue()
        if (payChannels[position].channelValue == selectChannelValue) {
            selectedPosition = position
        }
        holder.setTickAndThirdPartyPrice(
            payChannels[position].channelValue == selectChannelValue && payMethodIsSelected,
            selected,
            thirdPartyPriceText
        )
    }

    /**
     * Returns null when there is no pay method, no payMethodId, or no map entry for it; in each
     * case no row matches.
     */
    fun getSelectedChannelValue(): ChannelValue? {
        return payMethod?.payMethodId?.let {
            selectedChannelMap[it]
        }
    }

    override fun onBindViewHolder(
        holder: CombinedPayChannelViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            // With no payload, RecyclerView falls back to the two-argument full bind above.
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Partial updates: refresh only the part named by each payload
            payloads.forEach {
                when (it) {
                    // Redraws the tick, the selected flag and the price text without rebinding the
                    // channel content.
                    ChannelListAdapter.CHANGE_ACTION_SWITCH -> {
                        val selectChannelValue = getSelectedChannelValue()
                        holder.setTickAndThirdPartyPrice(
                            payChannels[position].channelValue == selectChannelValue && payMethodIsSelected,
                            selected,
                            thirdPartyPriceText
                        )
                    }

                    ChannelListAdapter.CHANGE_THIRD_PARTY_TEXT -> {
                        // Price text shows only on the ticked row while selected is true; otherwise it is cleared.
                        if (selected && payMethodIsSelected &&
                            payChannels[position].channelValue == getSelectedChannelValue()
                        ) {
                            holder.setThirdPartyPriceText(thirdPartyPriceText)
                        } else {
                            holder.setThirdPartyPriceText(null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the row at selectedPosition is notified, so other rows keep whatever price text they
     * last showed.
     */
    fun updateThirdPartyPrice(selected: Boolean, thirdPartyPriceText: String) {
        this.thirdPartyPriceText = thirdPartyPriceText
        this.selected = selected
        notifyItemChanged(selectedPosition, CHANGE_THIRD_PARTY_TEXT)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CombinedPayChannelViewHolder {
        val binding =
            CombinedPayChannelBinding.inflate(ViewUtils.getLayoutInflater(parent), parent, false)
        return CombinedPayChannelViewHolder(binding, onItemClick)
    }

    /**
     * Replaces all rows and the pay method in one step; passing null data leaves the list empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateData(
        data: List<PayChannel>?,
        payMethodInfo: PayMethodInfo,
        payMethodIsSelected: Boolean
    ) {
        this.payMethod = payMethodInfo
        this.payMethodIsSelected = payMethodIsSelected
        payChannels.run {
            clear()
            data?.let {
                addAll(it)
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return payChannels.size
    }

    /**
     * Called after the map entry for the current pay method changes, so the tick moves to the new
     * channel.
     */
    fun updateSelectedPosition() {
        // With no stored channel the method returns at once and leaves payMethodIsSelected
        // unchanged.
        val selectedChannelValue = getSelectedChannelValue() ?: return
        payMethodIsSelected = true
        // If the stored value matches no row, index is null and no row is notified.
        val index = payChannels.indexOfFirst {
            it.channelValue == selectedChannelValue
        }.let {
            if (it == -1) null else it
        }
        if (index != null) {
            val lastPosition = selectedPosition
            selectedPosition = index
            // Notifying the old position clears its tick. When both positions are the same, that
            // row simply gets two switch payloads.
            notifyItemChanged(lastPosition, CHANGE_ACTION_SWITCH)
            notifyItemChanged(selectedPosition, CHANGE_ACTION_SWITCH)
        }
    }

    companion object {

        /**
         * The payloads are compared by equality in the when branches of the partial bind.
         */
        private const val CHANGE_ACTION_SWITCH = "1"

        private const val CHANGE_THIRD_PARTY_TEXT = "2"
    }
}

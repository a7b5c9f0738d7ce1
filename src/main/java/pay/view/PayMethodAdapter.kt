/*
 * Drives a RecyclerView of pay-method rows from a mutable item list and one selected index, and
 * gives every holder it creates the same constructor callbacks and lookup maps, so all clicks and
 * toggles leave through those callbacks. Edits copy the item and its otherPayInfo, store the copy
 * at the same position and notify that position; moreEntry is the one field set directly on the
 * new copy. Partial refreshes use string payloads: "1" redraws the checker and channel section,
 * "2" the combined-pay part and "3" only the channel adapter, while a full bind does all of them.
 */
package pay.view

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodInfoChildren
import com.netease.buff.userCenter.network.response.PayChannelInfoResponse
import com.netease.buff.userCenter.network.response.PayMethodDescriptionResponse
import com.netease.buff.databinding.PayMethodItemBinding
import pay.view.PayMethodItem
import util.layoutInflater

/**
 * 支付方式列表适配器
 */
class PayMethodAdapter(
    /**
     * 支付方式列表数据
     */
    val items: MutableList<PayMethodItem>,
    /**
     * 点击支付方式选项的回调
     */
    private val performOnClick: (Int, PayMethodItem) -> Unit,
    /**
     * 展示子支付方式列表的回调
     */
    private val showChildPayMethods: (PayMethodInfo, PayMethodInfoChildren?) -> Unit,
    /**
     * 组合支付开关切换的回调
     */
    private val onCombinePayCheckedChange: (SwitchCompat, Boolean, PayMethodInfo.SubPay, PayMethodInfo) -> Unit,
    /**
     * 更多支付渠道点击的回调
     */
    private val showMorePayChannels: (Int, PayMethodItem) -> Unit,
    /**
     * 添加银行卡点击的回调
     */
    private val onAddBankCardClick: (Entry) -> Unit,
    /**
     * 支付渠道点击的回调
     */
    private val onPayChannelClick: (Int, PayMethodItem, PayMethodInfo.PayChannel) -> Unit,
    /**
     * 支付渠道选中情况的映射表
     */
    private val selectedChannelMap: Map<String, PayMethodInfo.ChannelValue>,
    /**
     * 支付渠道信息的映射表
     */
    private val payMethodChannelInfo: Map<String, PayChannelInfoResponse.Data?>,
): RecyclerView.Adapter<PayMethodViewHolder>() {

    /**
     * 当前选中的支付方式索引
     */
    private var selectedIndex: Int = 0

    /**
     * The count is read before addAll, so the inserted range starts at the old end; with 3 rows
     * and 2 new items, positions 3 and 4 are reported as inserted.
     */
    fun addItems(items: List<PayMethodItem>) {
        val previousItemCount = itemCount
        this.items.addAll(items)
        notifyItemRangeInserted(previousItemCount, items.size)
    }

    /**
     * 根据支付方式id查找对应的选项索引
     *
     * @param payMethodId 支付方式id
     */
    fun findPositionById(payMethodId: String): Int? {
        // The first match wins, so if two rows share an id, the id-based update methods only ever
        // reach the earlier row.
        val index = items.indexOfFirst { it.otherPayInfo.payMethodId == payMethodId }
        return if (index == -1) null else index
    }

    /**
     * 获取当前选中的支付方式信息
     *
     * @return 支付方式信息，索引超出列表范围时为null
     */
    fun getSelectedPayMethod(): PayMethodInfo? {
        // setSelectedIndex does not check bounds, so an empty list or an index past the end gives
        // null here instead of throwing.
        return items.getOrNull(selectedIndex)?.otherPayInfo
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Selection is not stored in the items; it comes from comparing position with selectedIndex
     * each time a row is bound.
     */
    override fun onBindViewHolder(holder: PayMethodViewHolder, position: Int) {
        holder.bindPayMethod(position, items[position])
        holder.updateCheckerIcon(position == selectedIndex)
        val item = items[position]
        holder.bindPayChannel(position, item, item.otherPayInfo.channelInfo, position == selectedIndex)
        holder.updateCombinedChannelAdapter(item.otherPayInfo.channelInfo, item.otherPayInfo.combinedPay)
    }

    override fun onBindViewHolder(
        holder: PayMethodViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // With no payload, the base class falls back to the two-argument full bind; otherwise each
        // payload is applied in turn, because several can be merged for one position, and unknown
        // values are ignored.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            payloads.forEach {
                when (it) {
                    "1" -> {
                        // "1" is sent by setSelectedIndex to both the old and the new selected
                        // row, so one loses its check and the other gains it.
                        holder.updateCheckerIcon(position == selectedIndex)
                        val item = items[position]
                        val channelInfo = item.otherPayInfo.channelInfo
                        holder.bindPayChannel(position, item, channelInfo, position == selectedIndex)
                    }
                    "2" -> {
                        // "2" comes from updateSubPaySelected, which has already stored the copy
                        // with the new selected flag, so it is re-read from items.
                        val data = items[position].otherPayInfo
                        holder.bindCombinePay(data, data.combinedPay)
                    }
                    "3" -> {
                        // "3" reads nothing from items; it only asks the holder's channel adapter
                        // to redraw.
                        holder.refreshChannelAdapter()
                    }
                }
            }
        }
    }

    /**
     * viewType is ignored, so every row uses the same layout and the same shared callbacks and
     * maps.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayMethodViewHolder {
        val binding = PayMethodItemBinding.inflate(parent.layoutInflater(), parent, false)
        return PayMethodViewHolder(
            binding,
            performOnClick,
            showChildPayMethods,
            onCombinePayCheckedChange,
            showMorePayChannels,
            onAddBankCardClick,
            onPayChannelClick,
            selectedChannelMap,
            payMethodChannelInfo
        )
    }

    /**
     * The list passed to the constructor is emptied and refilled in place; selectedIndex keeps its
     * old value even if the new list is shorter.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun replaceItems(items: List<PayMethodItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun updateItem(index: Int, data: PayMethodItem) {
        // An out-of-range index does nothing; a valid one gets a notification with no payload,
        // which leads to a full bind.
        if (index in 0 until items.size) {
            items[index] = data
            notifyItemChanged(index)
        }
    }

    /**
     * 更新组合支付中的子支付方式选中状态
     *
     * @param payMethodId 父支付方式的ID
     * @param isSelected 子支付方式是否被选中
     */
    fun updateSubPaySelected(payMethodId: String, isSelected: Boolean) {
        // An unknown id does nothing.
        findPositionById(payMethodId)?.let { index ->
            val item = items[index]
            val payMethodInfo = item.otherPayInfo
            // If combinedPay is null, the copy keeps it null but the row is still notified with
            // "2".
            val subPay = payMethodInfo.combinedPay
            val updatedItem = item.copy(
                otherPayInfo = payMethodInfo.copy(
                    combinedPay = subPay?.copy(selected = isSelected)
                )
            )
            items[index] = updatedItem
            notifyItemChanged(index, "2")
        }
    }

    fun updatePayChannels(payMethodId: String, newPayChannelInfo: PayChannelInfoResponse.Data?) {
        // A null response leaves the row untouched.
        if (newPayChannelInfo == null) return
        findPositionById(payMethodId)?.also { index ->
            val otherPayInfo = items[index]
            val payMethodInfo = otherPayInfo.otherPayInfo
            // Nothing happens if channelInfo or its payChannels is null, and only channels already
            // in the list are replaced.
            payMethodInfo.channelInfo?.payChannels?.also { payChannels ->
                val newPayChannels = payChannels.map { old -> newPayChannelInfo.channels.firstOrNull { new -> new.channelValue == old.channelValue } ?: old }
                val updatedChannelInfo = payMethodInfo.channelInfo?.copy(payChannels = newPayChannels)
                val updatedItem = otherPayInfo.copy(otherPayInfo = payMethodInfo.copy(channelInfo = updatedChannelInfo))
                updateItem(index, updatedItem)
            }
        }
    }

    /**
     * Also does nothing for an unknown id or when channelInfo or payChannels is null.
     */
    fun addPayChannel(payMethodId: String, newPayChannel: PayMethodInfo.PayChannel) {
        findPositionById(payMethodId)?.also { index ->
            val otherPayInfo = items[index]
            val payMethodInfo = otherPayInfo.otherPayInfo
            payMethodInfo.channelInfo?.payChannels?.also { payChannels ->
                val newPayChannels = payChannels.toMutableList().apply {
                    // The new channel goes first without a duplicate check; [A, B] plus N gives
                    // [N, A, B].
                    add(0, newPayChannel)

                }
                val updatedChannelInfo = payMethodInfo.channelInfo?.copy(payChannels = newPayChannels)
                val updatedItem = otherPayInfo.copy(otherPayInfo = payMethodInfo.copy(channelInfo = updatedChannelInfo))
                updateItem(index, updatedItem)
            }
        }
    }

    fun updatePayDescription(payMethodId: String, newPayDescription: PayMethodDescriptionResponse.Data?) {
        findPositionById(payMethodId)?.also { index ->
            val otherPayInfo = items[index]
            val payMethodInfo = otherPayInfo.otherPayInfo
            // A null response keeps the old text and colorRaw; descriptionColor is parsed again
            // from the colorRaw of the copy.
            val description = newPayDescription?.text ?: payMethodInfo.description
            val descriptionColorRaw = newPayDescription?.colorRaw ?: payMethodInfo.descriptionColorRaw
            // Unlike text and colour, moreEntry has no fallback, so a null response clears it.
            val newMoreEntry = newPayDescription?.entry
            val updateItem = otherPayInfo.copy(
                otherPayInfo = payMethodInfo.copy(
                    description = description,
                    descriptionColorRaw = descriptionColorRaw,
                )
            )
            // This is set on the new copy, so the previous PayMethodInfo object keeps its own
            // moreEntry.
            updateItem.otherPayInfo.moreEntry = newMoreEntry
            updateItem(index, updateItem)
        }
    }

    /**
     * 刷新指定位置的支付方式项
     *
     * @param index 要刷新的支付方式在列表中的位置索引
     */
    fun refreshItemAt(index: Int) {
        // Item data is not changed; only the "3" channel-adapter refresh is posted for that row.
        notifyItemChanged(index, "3")
    }

    /**
     * 设置选中的支付方式索引
     *
     * @param newSelectedIndex 新的选中索引
     */
    fun setSelectedIndex(newSelectedIndex: Int) {
        // If the new index equals the old one, that row gets two "1" payloads; neither index is
        // checked against the list size.
        val previousSelectedIndex = selectedIndex
        selectedIndex = newSelectedIndex
        notifyItemChanged(previousSelectedIndex, "1")
        notifyItemChanged(selectedIndex, "1")
    }

    companion object
}

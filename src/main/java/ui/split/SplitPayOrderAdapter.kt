/*
 * Shows split-pay order entries in a RecyclerView and lets a tap on a row start payment. setItems
 * replaces the backing list, records whether any entry is PAYING and rebinds every row. Each row's
 * clickability follows that flag. A click calls payForPendingItem, which passes the first PAYING
 * entry's price and pay method to PayContract.onPay, whichever row was tapped.
 */
package ui.split

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.SplitPayItemBinding
import app.like.formatDefaultCurrencyString
import com.netease.buff.userCenter.network.response.SplitPayOrderInfoResponse.SplitPayOrderInfo
import ui.dialog.HighlightTextFormatter
import util.getColor
import extensions.hide
import util.layoutInflater
import extensions.setDebouncedClick
import extensions.show

class SplitPayOrderAdapter(private val contract: PayContract) : RecyclerView.Adapter<SplitPayOrderAdapter.SplitPayViewHolder>() {

    interface PayContract {

        /**
         * Receives the price and pay method of the pending entry and is called only when such an
         * entry exists.
         */
        fun onPay(price: String, payMethod: String)
    }

    inner class SplitPayViewHolder(
        private val binding: SplitPayItemBinding,
        private val contract: PayContract
    ) : RecyclerView.ViewHolder(binding.root) {

        private var item: SplitPayOrderInfo? = null

        init {
            // Set once per holder, and the handler does not look at the item bound to this row.
            binding.root.setDebouncedClick {
                payForPendingItem()
            }
        }

        fun bind(item: SplitPayOrderInfo) {
            this.item = item

            binding.txtStatus.setText(item.stateText)
            binding.txtStatus.setTextColor(getColor(item.stateColor))

            binding.txtPayMethod.setText(item.payMethodName)
            binding.txtPrice.setText(formatDefaultCurrencyString(item.price))

            // createdTime is in seconds
            binding.txtCreatedDate.setText(HighlightTextFormatter.formatTimestamp(item.createdTime * 1000, true, true, false))

            val remark = item.note
            // A null or blank note hides the view rather than showing an empty line.
            if (remark == null || remark.isBlank()) {
                binding.note.hide()
            } else {
                binding.note.show()
                binding.note.setText(item.note)
            }

            // Reads the adapter-wide flag at bind time. setItems rebinds every row through
            // notifyDataSetChanged, so the flag stays current.
            binding.root.setClickable(this@SplitPayOrderAdapter.hasPaying)
        }
    }

    private val items = ArrayList<SplitPayOrderInfo>()
    private var hasPaying = false

    fun setItems(data: List<SplitPayOrderInfo>) {
        items.clear()
        items.addAll(data)
        // Example: states PAID and PAYING make this true, while an empty list leaves it false.
        hasPaying = items.any { it.state == "PAYING" }
        notifyDataSetChanged()
    }

    fun payForPendingItem(){
        // Returns without calling the contract when no entry is PAYING. With several, the earliest
        // in list order wins.
        val item = items.find { it.state == "PAYING" } ?: return
        contract.onPay(item.price, item.payMethod)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SplitPayViewHolder {
        return SplitPayViewHolder(SplitPayItemBinding.inflate(parent.layoutInflater(), parent, false), contract)
    }

    override fun onBindViewHolder(holder: SplitPayViewHolder, position: Int) {
        holder.bind(items[position])
    }
}

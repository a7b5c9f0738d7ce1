/*
 * Shows a paged, dated log of balance changes under a header that displays two balances from the
 * response summary. performRequest fetches each page, parseResponse fills the header and turns the
 * response into page data, and item holders bind the rows. The itemsByDate map, shared by all
 * holders, records which item first showed each day, so only that item gets a day heading. A
 * request for page 1 clears the map so a reload starts fresh, and the header is hidden when the
 * list is empty and shown once data loads.
 */
package com.netease.buff.wallet_log.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import asset.balance.AssetBalanceView
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.wallet_log.model.WalletLogEjzbItem
import com.netease.buff.wallet_log.network.response.WalletLogEzjbResponse
import hosts.BuffHosts
import app.like.formatDefaultCurrency
import app.like.formatDefaultCurrencyString
import app.endpoints.OkResult
import extensions.asLaunchable
import extensions.gone
import util.layoutInflater
import extensions.setOnClick
import extensions.show
import extensions.toDoubleOrDefault
import ui.dialog.HighlightTextFormatter
import app.paging.PagingItemBinder
import app.paging.PagingLifecycle
import app.paging.SelectionPolicy
import com.netease.buff.wallet_log.network.request.WalletLogEzjbRequest
import com.netease.buff.databinding.WalletLogItemBinding
import com.netease.buff.R
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Locale

class WalletLogEzjbFragment : ListFragment() {

    override val listDividerMargins = false

    companion object {
        fun newInstance(): WalletLogEzjbFragment {
            return WalletLogEzjbFragment()
        }
    }

    /**
     * Maps a yyyy-MM-dd day string to the item that carries that day's heading; it is filled
     * during binding and cleared on a page 1 request.
     */
    private val itemsByDate = mutableMapOf<String, WalletLogEjzbItem>()
    override val hasSearchBar: Boolean
        get() = false

    override val hasToolbar: Boolean
        get() = true


    override val multiPage: Boolean
        get() = true

    override val titleTextResId = R.string.wallet_log_ezjb_title

    override val emptyTextResId = R.string.wallet_log_ezjb_empty

    override val endedTextResId = R.string.wallet_log_ezjb_ended

    override val style: ListFragment.ListStyle
        get() = ListStyle.LIST

    override val basePageSize: Int
        get() = 18

    class HeaderViewHolder(view: View): RecyclerView.ViewHolder(view), PagingLifecycle {
        override fun onReload2() {  }
    }

    /**
     * Builds the balance view on first access, which needs an attached context; that one view is
     * then reused by both the header property and the header holder.
     */
    private val headerHolder = lazy { AssetBalanceView(requireContext()) }

    override val header: AssetBalanceView
        get() = headerHolder.value

    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: SelectionPolicy): RecyclerView.ViewHolder {
        return HeaderViewHolder(header)
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): ItemViewHolder {
        val binding = WalletLogItemBinding.inflate(parent.layoutInflater, parent, false)
        return ItemViewHolder(binding)
    }

    override fun onEmpty() {
        super.onEmpty()

        header.gone()
    }

    override fun onLoaded() {
        super.onLoaded()

        header.show()
    }

    /**
     * The cast is unchecked, so any other data type throws; filling the header is a side effect of
     * parsing each page.
     */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val data = (result.data as WalletLogEzjbResponse)
        header.bindBalances(data.summary.balance, data.summary.secondaryBalance)
        return data.toPageData()
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): com.netease.buff.core.network.ValidatedResult<WalletLogEzjbResponse> {
        // Page 1 means a fresh load, so the day headings recorded for the old list are dropped.
        if (startPage == 1) {
            itemsByDate.clear()
        }
        return WalletLogEzjbRequest(startPage, pageSize).fetch()
    }

    inner class ItemViewHolder(private val binding: WalletLogItemBinding) : RecyclerView.ViewHolder(binding.root), PagingItemBinder<WalletLogEjzbItem> {

        init {
            binding.root.setOnClick {
                // Items with no url ignore clicks. Relative urls get the current host's base url
                // in front; if Entry.fromUrl returns null, nothing opens.
                var url = flowLogItem.url ?: return@setOnClick
                if (!url.startsWith("https://")) {
                    url = BuffHosts.current().baseUrl + flowLogItem.url
                }
                val entry = Entry.fromUrl(url)
                entry?.launch(binding.root.context.asLaunchable())
            }
        }

        @SuppressLint("SetTextI18n", "SimpleDateFormat")
        override fun bind2(dataPosition: Int, item: WalletLogEjzbItem) {
            this.flowLogItem = item

            binding.dayStart.gone()
            val sdf: Format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // createdAt is in seconds, while the formatter and heading helpers take milliseconds.
            val dateMilli = item.createdAt * 1000L
            val dateStr = sdf.format(dateMilli)
            // Shows the heading if no item holds this day yet, or if the holder is this same item
            // being bound again. Example: with A then B on one day, A shows the heading and is
            // stored; B finds A under another id and hides it; rebinding A shows the heading
            // again.
            if ((itemsByDate.isEmpty() || !itemsByDate.keys.contains(dateStr)) || (itemsByDate.keys.contains(dateStr) && itemsByDate[dateStr]!!.id == item.id)) {
                binding.dayStart.show()
                binding.dayStart.text = HighlightTextFormatter.formatDate(dateMilli, true)
                itemsByDate[dateStr] = item
            }
            binding.title.text = HighlightTextFormatter.formatTime(dateMilli)
            binding.desc.text = item.description

            // A change amount that is not a number shows as 0.
            val price = item.changeAmount.toDoubleOrDefault(0.0)
            if (item.isIncome) {
                binding.price.setTextColor(ContextCompat.getColor(binding.root.context, R.color.wallet_log_income))
                binding.price.text = HighlightTextFormatter.highlight("+ ${price.formatDefaultCurrency()}")
            } else {
                binding.price.setTextColor(ContextCompat.getColor(binding.root.context, R.color.wallet_log_expense))
                binding.price.text = HighlightTextFormatter.highlight("- ${price.formatDefaultCurrency()}")
            }

            // A blank amount hides the field rather than showing empty text.
            if (item.amount.isBlank()) {
                binding.amount.gone()
            } else {
                binding.amount.show()
                binding.amount.text = item.amount.formatDefaultCurrencyString()
            }

            val status = item.note
            if (status != null && !status.isBlank()) {
                binding.note.show()
                binding.note.text = status
            } else {
                binding.note.gone()
            }
        }

        /**
         * Set on every bind and read by the click handler; a click before the first bind would
         * throw.
         */
        lateinit var flowLogItem: WalletLogEjzbItem
    }
}

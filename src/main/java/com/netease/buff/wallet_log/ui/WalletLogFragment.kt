package com.netease.buff.wallet_log.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import api.asset.AssetPaths
import app.asset.url.AssetLogUrls
import app.like.formatDefaultCurrency
import app.like.formatDefaultCurrencyString
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import com.google.android.material.datepicker.MaterialDatePicker
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.databinding.SummaryBinding
import com.netease.buff.databinding.WalletLogItemBinding
import com.netease.buff.wallet_log.model.WalletLogEjzbItem
import com.netease.buff.wallet_log.network.request.WalletLogRequest
import extensions.asLaunchable
import extensions.gone
import extensions.show
import extensions.toDoubleOrDefault
import hosts.BuffHosts
import ui.dialog.HighlightTextFormatter
import util.layoutInflater
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 余额明细: the money movements of one account, newest first. A page is made for an account
 * [Type] (the tabs of [WalletLogActivity]) or for the Alipay wallet ([Mode.ALIPAY], with a date
 * range picked from the toolbar icon). Rows with a count are summaries of several movements.
 */
open class WalletLogFragment : ListFragment() {

    /** The account whose log a tab shows. */
    enum class Type {
        ALIPAY_ZFT,
        EPAY,
    }

    /** A log shown on a screen of its own: the Alipay wallet's, or the recharges' or withdrawals' records. */
    enum class Mode {
        ALIPAY,
        RECHARGE,
        WITHDRAW,
    }

    companion object {
        private const val ARG_TYPE = "t"
        private const val ARG_MODE = "m"

        private const val VIEW_TYPE_LOG = 0
        private const val VIEW_TYPE_SUMMARY = 1

        fun create(type: Type): WalletLogFragment {
            return WalletLogFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_TYPE, type) }
            }
        }

        fun create(mode: Mode): WalletLogFragment {
            return WalletLogFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_MODE, mode) }
            }
        }
    }

    private val type: Type?
        get() = arguments?.getSerializable(ARG_TYPE) as? Type

    private val mode: Mode?
        get() = arguments?.getSerializable(ARG_MODE) as? Mode

    override val titleTextResId: Int
        get() = when (mode) {
            Mode.RECHARGE -> R.string.wallet_log_recharge_title
            Mode.WITHDRAW -> R.string.wallet_log_withdraw_title
            else -> R.string.wallet_log_title
        }

    override val emptyTextResId: Int = R.string.wallet_log_ezjb_empty

    override val endedTextResId: Int = R.string.wallet_log_ezjb_ended

    /** Tabs sit under the host's toolbar; a page of its own shows one. */
    override val hasToolbar: Boolean
        get() = type == null

    override val inPager: Boolean
        get() = type != null

    override val basePageSize: Int
        get() = 18

    /** The picked date range, in milliseconds; null sides are open. */
    private var rangeStart: Long? = null
    private var rangeEnd: Long? = null

    /**
     * Keyed by "yyyy-MM-dd"; the value is the first movement bound for that day, the only one that
     * shows the day header.
     */
    private val itemsByDate = mutableMapOf<String, WalletLogEjzbItem>()

    /** The log the page reads: the e-pay account, the recharges and the withdrawals have logs of their own. */
    private val logUrl: String
        get() = when {
            mode == Mode.RECHARGE -> AssetPaths.rechargeLog
            mode == Mode.WITHDRAW -> AssetPaths.withdrawLog
            type == Type.EPAY -> AssetLogUrls.flowLogV2Url
            else -> AssetLogUrls.flowLogUrl
        }

    /** The toolbar icon that opens the date range; it shows as selected while a range is set. */
    open fun getToolbarIcon(): ImageView = viewToolbarIcon1

    /** Opens the date range picker; a picked range reloads the log. */
    fun onToolbarIconClicked() {
        val picker = MaterialDatePicker.Builder.dateRangePicker().build()
        picker.addOnPositiveButtonClickListener { range ->
            setDateRange(range.first, range.second)
        }
        picker.show(childFragmentManager, "walletLogDateRange")
    }

    private fun setDateRange(start: Long?, end: Long?) {
        rangeStart = start
        // The picked end day counts whole.
        rangeEnd = end?.let { it + 24 * 60 * 60 * 1000L - 1 }
        getToolbarIcon().isSelected = start != null || end != null
        DateRangeChangeListener(this)(rangeStart, rangeEnd)
    }

    /** Loads the log again from its first page. */
    fun refresh() = reload()

    /** Opens the detail page of a movement or summary, if it has one. */
    fun onWalletLogClicked(walletLog: WalletLogEjzbItem, view: View) {
        var url = walletLog.url ?: return
        if (!url.startsWith("https://")) {
            url = BuffHosts.current().baseUrl + url
        }
        Entry.fromUrl(url)?.launch(view.context.asLaunchable())
    }

    override fun getAdapterItemViewType(item: Any, position: Int): Int =
        if ((item as WalletLogEjzbItem).count != null) VIEW_TYPE_SUMMARY else VIEW_TYPE_LOG

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_SUMMARY) {
            WalletLogSummaryViewHolder(SummaryBinding.inflate(parent.layoutInflater, parent, false))
        } else {
            WalletLogViewHolder(WalletLogItemBinding.inflate(parent.layoutInflater, parent, false))
        }
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        if (startPage == 1) {
            itemsByDate.clear()
        }
        return WalletLogRequest(logUrl, startPage, pageSize, rangeStart, rangeEnd).fetch()
    }

    /** One movement: its time, description, signed amount, the balance after it and a note. */
    inner class WalletLogViewHolder(val binding: WalletLogItemBinding) : RecyclerView.ViewHolder(binding.root), PagingItemBinder<WalletLogEjzbItem> {

        /** Set in bind2; the click listener reads it. */
        lateinit var walletLog: WalletLogEjzbItem

        init {
            binding.root.setOnClickListener(WalletLogItemClickListener(this@WalletLogFragment, this))
        }

        @SuppressLint("SimpleDateFormat")
        override fun bind2(dataPosition: Int, item: WalletLogEjzbItem) {
            walletLog = item
            // createdAt is in seconds.
            val dateMilli = item.createdAt * 1000L
            val dateStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(dateMilli)
            val owner = itemsByDate[dateStr]
            if (owner == null || owner.id == item.id) {
                itemsByDate[dateStr] = item
                binding.dayStart.show()
                binding.dayStart.text = HighlightTextFormatter.formatDate(dateMilli, true)
            } else {
                binding.dayStart.gone()
            }
            binding.title.text = HighlightTextFormatter.formatTime(dateMilli)
            binding.desc.text = item.description

            // The sign and colour come from isIncome; an unparsable amount shows as 0.
            val price = item.changeAmount.toDoubleOrDefault(0.0)
            if (item.isIncome) {
                binding.price.setTextColor(ContextCompat.getColor(binding.root.context, R.color.wallet_log_income))
                binding.price.text = HighlightTextFormatter.highlight("+ ${price.formatDefaultCurrency()}")
            } else {
                binding.price.setTextColor(ContextCompat.getColor(binding.root.context, R.color.wallet_log_expense))
                binding.price.text = HighlightTextFormatter.highlight("- ${price.formatDefaultCurrency()}")
            }

            if (item.amount.isBlank()) {
                binding.amount.gone()
            } else {
                binding.amount.show()
                binding.amount.text = item.amount.formatDefaultCurrencyString()
            }

            val note = item.note
            if (note.isNullOrBlank()) {
                binding.note.gone()
            } else {
                binding.note.show()
                binding.note.text = note
            }
        }
    }

    /** A summary of several movements: its description, time, total and how many it merges. */
    inner class WalletLogSummaryViewHolder(val binding: SummaryBinding) : RecyclerView.ViewHolder(binding.root), PagingItemBinder<WalletLogEjzbItem> {

        /** Set in bind2; the click listener reads it. */
        lateinit var walletLog: WalletLogEjzbItem

        init {
            binding.root.setOnClickListener(WalletLogSummaryClickListener(this@WalletLogFragment, this))
        }

        override fun bind2(dataPosition: Int, item: WalletLogEjzbItem) {
            walletLog = item
            binding.title.text = item.description
            binding.subtitle.text = HighlightTextFormatter.formatTime(item.createdAt * 1000L)
            val total = item.changeAmount.toDoubleOrDefault(0.0).formatDefaultCurrency()
            binding.amount.text = if (item.isIncome) "+ $total" else "- $total"
            binding.count.text = item.count?.toString() ?: ""
            val note = item.note
            if (note.isNullOrBlank()) {
                binding.detail.gone()
            } else {
                binding.detail.show()
                binding.detail.text = note
            }
        }
    }
}

/*
 * newInstance packs its inputs into the arguments, which the lazy fields read back. The view is a
 * bare RecyclerView, loaded once each time the view is created. Each successful fetch builds a
 * fresh adapter from the filtered messages with the price filled in.
 */
package com.netease.buff.bargain.ui.bargainMessage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bargain.request.BargainMessageRequest
import app.endpoints.OkResult
import com.netease.buff.bargain.network.model.BargainMessageItem
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.network.MessageResult
import ixsaRia.BargainMessageAdapter

/**
 * The passed bargain messages of one mode (buyer or seller), with the highest bargain price so
 * far put in their placeholder. Tapping one picks it for the hosting
 * [BargainMessageTemplateActivity].
 */
class BargainMessageListFragment : BaseFragment() {

    companion object {
        private const val ARG_MODE = "mode"
        private const val ARG_PRICE = "history_highest_bargain_price"
        private const val ARG_CREATE = "create_enable"
        private const val ARG_AUDIT = "audit_enable"
        private const val ARG_SUPERVISE = "supervise_enable"

        /**
         * The three flags are stored under their keys beside the mode and the price, which may be
         * null.
         */
        fun newInstance(bargainMessageMode: String, historyHighestBargainPrice: String?, createEnable: Boolean, auditEnable: Boolean, superviseEnable: Boolean): BargainMessageListFragment =
            BargainMessageListFragment().apply {
                arguments = bundleOf(
                    ARG_MODE to bargainMessageMode, ARG_PRICE to historyHighestBargainPrice,
                    ARG_CREATE to createEnable, ARG_AUDIT to auditEnable, ARG_SUPERVISE to superviseEnable
                )
            }
    }

    /**
     * The mode must be in the arguments; a fragment built without newInstance fails here on first
     * use.
     */
    private val bargainMessageMode by lazy { requireArguments().getString(ARG_MODE)!! }

    private val historyHighestBargainPrice by lazy { requireArguments().getString(ARG_PRICE) }

    /**
     * Held only between onCreateView and onDestroyView, so a result that arrives after the view is
     * gone is dropped in show.
     */
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            recyclerView = this
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        load()
    }

    override fun onDestroyView() {
        recyclerView = null
        super.onDestroyView()
    }

    private fun load() = launchOnUI {
        // A failure is only toasted and leaves the list as it was; no retry follows.
        when (val result = BargainMessageRequest(bargainMessageMode).fetch()) {
            is OkResult -> show(result.data.items)
            is MessageResult -> toastShort(result.message)
        }
    }

    private fun show(messages: List<BargainMessageItem>) {
        val list = recyclerView ?: return
        // Every kept message is rebuilt by copy, with the text formatContent gives for it and the
        // price, which may be null.
        val price = historyHighestBargainPrice
        // Without a price to put in, messages that need one are left out.
        val shown = messages
            .filter { price != null || !it.text.contains("[[history_highest_bargain_price]]") }
            .map { it.copy(text = BargainMessageItem.formatContent(it, price)) }
        list.adapter = BargainMessageAdapter(shown).apply {
            // A tap reaches the activity only when the host is a BargainMessageTemplateActivity;
            // under any other host it does nothing.
            onItemClick = { item -> (activity as? BargainMessageTemplateActivity)?.onTemplateSelected(item) }
        }
    }
}

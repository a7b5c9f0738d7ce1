package com.netease.buff.tradeCenter.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.market.request.TradesRequest
import app.tradeview.TradeListAdapter
import com.netease.buff.R
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.databinding.TradesViewBinding
import features.AppFeatureFlags
import kotlinx.coroutines.launch
import trades.TradesManager

/**
 * The trades drawer (main screen and trade center): the user's pending Steam trades, grouped as
 * [TradesManager] orders them, under a toolbar whose drawer button closes it.
 */
class TradesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val binding: TradesViewBinding

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.trades_view, this, true)
        binding = TradesViewBinding.bind(this)
        binding.topBar.setTitle(R.string.trades_drawer_title)
    }

    val viewTradeToolbar: ToolbarView
        get() = binding.topBar

    private val adapter = TradeListAdapter()

    /** The asset whose trade the user was sent to; null for none. */
    var highlightAssetId: String? = null
        private set

    /** Sets up the list and loads the trades. */
    fun init() {
        binding.list.layoutManager = LinearLayoutManager(context)
        binding.list.adapter = adapter
        refresh()
    }

    /** Loads the trades again, pointing at the trade of [highlightAssetId] when given. */
    fun showTab(highlightAssetId: String?) {
        refresh(highlightAssetId)
    }

    /**
     * Fetches the pending trades and shows them; [highlightAssetId] names the asset whose trade
     * to point at. A failed fetch keeps the list shown; a guest's list stays empty.
     */
    @Suppress("UNUSED_PARAMETER")
    fun refresh(highlightAssetId: String? = null, forceUpdateSteamCookie: Boolean = false, forceSteamCookieError: Boolean = false) {
        this.highlightAssetId = highlightAssetId
        // A guest has no trades: asking would only be answered "Login Required", which opens the login.
        if (!AppFeatureFlags.isLoggedIn()) return
        val owner = findViewTreeLifecycleOwner() ?: return
        owner.lifecycleScope.launch {
            val result = TradesRequest().execute()
            if (result is OkResult) {
                TradesManager.updateTrades(result.data.trades())
                adapter.submitList(TradesManager.orderGroups())
            } else if (result is MessageResult) {
                TradesManager.onLoadFailed(result.message)
            }
        }
    }
}

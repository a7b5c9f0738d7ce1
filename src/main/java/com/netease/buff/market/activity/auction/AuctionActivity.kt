/*
 * Builds a tabbed auction history screen whose tabs depend on the mode passed in the intent. The
 * mode, read lazily, picks the auction types, and each type becomes one tab holding an
 * AuctionHistoryFragment for that type, titled through titleOf and keyed by its position. The same
 * types list drives the new-item indicators, so each tab's indicator matches its page by index.
 * onCreate runs the base setup first, then sets the toolbar title from the mode.
 */
package com.netease.buff.market.activity.auction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.netease.buff.R
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.activity.tabs.TabsActivity
import com.netease.buff.market.activity.auction.AuctionHistory.AuctionType
import com.netease.buff.notification.view.NotificationNewIndicatorView

/**
 * The user's auction history. Opened for bids ([Mode.BID]) it shows the auctions still running
 * and those that ended; for sales ([Mode.SELL]) the user's own auctions.
 */
class AuctionActivity : TabsActivity() {

    /** Which side of the auctions the screen shows. */
    enum class Mode { BID, SELL }

    /**
     * A missing extra, or one that is not a Mode, falls back to BID, so a plain intent opens the
     * two bid tabs.
     */
    private val mode by lazy { intent?.getSerializableExtra(EXTRA_MODE) as? Mode ?: Mode.BID }

    private val types: List<AuctionType> by lazy {
        when (mode) {
            Mode.BID -> listOf(AuctionType.BIDING, AuctionType.BID_END)
            Mode.SELL -> listOf(AuctionType.SELL)
        }
    }

    override val pages: List<TabPage> by lazy {
        types.mapIndexed { index, type ->
            TabPage(AuctionHistoryFragment.newInstance(type), getString(titleOf(type)), index.toLong())
        }
    }

    private fun titleOf(type: AuctionType): Int = when (type) {
        AuctionType.BIDING -> R.string.auction_history_tab_biding
        AuctionType.BID_END -> R.string.auction_history_tab_bid_end
        AuctionType.SELL -> R.string.auction_history_tab_sell
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setTitle(if (mode == Mode.SELL) R.string.auction_history_title_sell else R.string.auction_history_title_bid)
    }

    /**
     * pos indexes types in the order the pages were built; each indicator is limited to the
     * current game and sets the one auction flag matching its tab.
     */
    override fun initializeNewIndicator(pos: Int, view: NotificationNewIndicatorView) {
        view.filterThisGame = true
        when (types[pos]) {
            AuctionType.BIDING -> view.auctionBuyer = true
            AuctionType.BID_END -> view.auctionBuyerEnd = true
            AuctionType.SELL -> view.auctionSeller = true
        }
    }

    /**
     * createIntent is the only code shown that writes EXTRA_MODE; it stores the Mode as a
     * Serializable, which is what the lazy mode property reads back.
     */
    companion object {
        private const val EXTRA_MODE = "m"

        /** The history of [mode]. */
        fun createIntent(context: Context, mode: Mode): Intent =
            Intent(context, AuctionActivity::class.java)
                .putExtra(CoreSettings.ARG_KEY, CoreSettings.Empty)
                .putExtra(EXTRA_MODE, mode)
    }
}

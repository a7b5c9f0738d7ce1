package app.market.auction

import android.os.Bundle
import app.seldelix.ui.SeldeLixTabFragment
import com.netease.buff.core.model.config.ZoneAuctionTabConfig

/**
 * The list pages of the auction zone: the ids of its default tabs, and the page of one tab.
 */
object AuctionListFragment {

    /** The default tabs of the zone, by [id]. */
    enum class ZoneAuctionTabType(val id: String) {
        ENDING("to_end"),
        HOTTEST("hottest"),
        LATEST("newest"),
        FOLLOWED("bookmark")
    }

    /** The list page of [tab], which reads it from its "_arg" argument. */
    fun newInstance(tab: ZoneAuctionTabConfig.ZoneAuctionTab): SeldeLixTabFragment =
        SeldeLixTabFragment().apply {
            arguments = Bundle().apply { putSerializable("_arg", tab) }
        }
}

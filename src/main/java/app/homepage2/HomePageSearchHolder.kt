package app.homepage2

import app.homepage.HomePageFragment
import app.paging.PagingViewHolder
import com.netease.buff.market.model.HomePageLineItem
import com.netease.buff.market.search.HomePageSearchView

/**
 * The search row at the top of the home page: the search field, with the filter entry when the
 * fragment has filters for the current game.
 */
class HomePageSearchHolder(
    val searchView: HomePageSearchView,
    val fragment: HomePageFragment,
    val contract: HomePageSearchView.SearchListener
) : PagingViewHolder<HomePageLineItem>(searchView) {

    override fun render(dataPosition: Int, item: HomePageLineItem) {
        searchView.show(contract, fragment.obtainFilterHelper(), 0)
    }
}

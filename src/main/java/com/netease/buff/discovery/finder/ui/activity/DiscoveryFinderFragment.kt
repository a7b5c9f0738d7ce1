/*
 * Loads the feed page by page through DiscoveryFeedRequest, filtered by the adapter's search text.
 * When showBanner is set, each first-page load first fetches banners into the header.
 * parseResponse drops rows of unknown kind and wraps the rest with the page source and search
 * text. A row's view type is its FinderItemType ordinal, which createDataViewHolder maps back to a
 * holder. Taps on user-show authors come back through onUserClick.
 */
package com.netease.buff.discovery.finder.ui.activity

import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.OkResult
import app.listing.router.UserProfileNavigator
import app.news2.ArticleItemHolder
import app.paging.SelectionPolicy
import banner.BannerPagerAdapter
import banner.UserShowBannerAdapter
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.databinding.ArticleItemBinding
import com.netease.buff.databinding.ItemDiscoveryContractBinding
import com.netease.buff.databinding.NewsSnippetBinding
import com.netease.buff.discovery.finder.model.FinderItemType
import com.netease.buff.discovery.finder.model.FinderListItem
import com.netease.buff.discovery.finder.network.response.DiscoveryFinderResponse
import finderrequest.DiscoveryFeedRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import news.request.BannersRequest
import news.ui.list.NewsItemViewHolder
import util.layoutInflater

/**
 * The discovery feed: articles, snippets and the rows of authors, contracts and user shows, one
 * page after another. Made by class name through `GoodsRouter.newFinderFragment`, whose arguments
 * say whether the banners head the list, the text it is searched with and the page it is shown in.
 */
@Keep
class DiscoveryFinderFragment : ListFragment(), UserShowContract {

    override val titleTextResId: Int = R.string.discovery_finder_title
    override val emptyTextResId: Int = R.string.discovery_finder_empty
    override val endedTextResId: Int = R.string.discovery_finder_ended
    override val hasToolbar: Boolean = false
    override val inPager: Boolean = true
    /**
     * Each page request asks for 20 rows.
     */
    override val basePageSize: Int = 20
    override val monitorGameSwitch: Boolean = true

    /**
     * An absent argument means no banner header.
     */
    private val showBanner: Boolean by lazy { requireArguments().getBoolean("showBanner", false) }

    private val pageSource: String? by lazy { requireArguments().getString("pageSource") }

    /**
     * One banner view per fragment, used both as the header and inside its holder.
     */
    private val bannerView by lazy { BannerPagerAdapter(requireContext()) }

    /**
     * Null when there is no banner, so the list has no header.
     */
    override val header: View?
        get() = if (showBanner) bannerView else null

    override fun onPostInitialize() {
        super.onPostInitialize()
        // Set after initialization; an absent argument becomes "". Every page request and every
        // wrapped row then uses this text.
        adapter.searchText = requireArguments().getString("searchText") ?: ""
    }

    /** Shows the feed rows that match [text]. */
    fun performSearch(text: String) {
        onSearch(text, emptyMap())
    }

    override fun onUserClick(userId: String) {
        UserProfileNavigator.openProfile(activity, userId)
    }

    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: SelectionPolicy): RecyclerView.ViewHolder {
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        return FinderItemViewHolder(bannerView)
    }

    override fun getAdapterItemViewType(item: Any, position: Int): Int =
        (item as FinderListItem).finderItem.type?.ordinal ?: 0

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder {
        // Converts the ordinal back into the enum. Reordering FinderItemType changes the numbers
        // on both sides together.
        return when (FinderItemType.values()[viewType]) {
            FinderItemType.ARTICLE -> DiscoveryArticleViewHolder(
                ArticleItemHolder(buffActivity, ArticleItemBinding.inflate(parent.layoutInflater(), parent, false))
            )
            FinderItemType.SNIPPET -> SnippetWrapperViewHolder(
                NewsItemViewHolder(buffActivity, NewsSnippetBinding.inflate(parent.layoutInflater(), parent, false), pageSource)
            )
            // Author rows and contract rows inflate the same layout but bind it through different
            // holders.
            FinderItemType.AUTHOR -> AuthorListViewHolder(ItemDiscoveryContractBinding.inflate(parent.layoutInflater(), parent, false))
            FinderItemType.CONTRACT -> ContractSectionViewHolder(ItemDiscoveryContractBinding.inflate(parent.layoutInflater(), parent, false))
            // Receives this fragment as its UserShowContract, so author taps in the banner reach
            // onUserClick.
            FinderItemType.USER_SHOW -> UserShowViewHolder(UserShowBannerAdapter(parent.context, this))
        }
    }

    /** Rows of kinds this version does not know are dropped. */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val response = result.data as DiscoveryFinderResponse
        // Rows of kind "article", "video" and "snippet" give two list rows, because "video" maps
        // to no type. Each row carries the page source and the search text in use when it was
        // parsed.
        val items = response.items.filter { it.type != null }.map { FinderListItem(it, pageSource, adapter.searchText) }
        return response.pageInfo to items
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        // Banners load only on the first page. A failed banner load is ignored and the feed is
        // still fetched.
        if (showBanner && startPage == 1) {
            val banners = BannersRequest(PersistentConfig.currentGame, "1").execute()
            if (banners is OkResult) {
                // The page is fetched on a worker; the banners' views change on the main thread.
                withContext(Dispatchers.Main) { bannerView.setData(banners.data.data.items) }
            }
        }
        // The feed result goes to parseResponse unchanged.
        return DiscoveryFeedRequest(startPage, pageSize, adapter.searchText).execute()
    }
}

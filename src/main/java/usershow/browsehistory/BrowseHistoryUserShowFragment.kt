/*
 * A paged, searchable list that fetches user shows for the current game, groups them into lines of
 * gridSpan items, and reloads whenever a comment, reply, tag or removal touches a loaded show.
 * performRequest turns each flat server page into a page of lines. parseResponse then passes every
 * item, together with the response's goods and user data, to DisplayUserShowItem.attach before the
 * base class takes the page. The comment and review listeners are registered in onPostInitialize
 * and unregistered in onDestroyView. The search text lives in adapter.searchText between a search
 * and the following request.
 */
package usershow.browsehistory

import extensions.color
import extensions.dimen
import extensions.inflater
import extensions.show
import decoration.LineItemSource
import com.netease.buff.databinding.ItemUserShowBinding
import request.MarketUserShowsRequest
import app.common.ui.CommentStore
import app.endpoints.OkResult
import app.paging.SelectionPolicy
import com.netease.buff.R
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.comment_reply.model.ReplyDisplay
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.ListFragment.ListStyle
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.buff.usershow.network.model.DisplayUserShowLineItem
import com.netease.buff.usershow.network.response.BrowseHistoryUserShowLineResponse
import settings.ReviewModeSettings
import app.userinfo.config.UserInfoConfig

class BrowseHistoryUserShowFragment: ListFragment() {

    companion object {}

    override val style: ListStyle
        get() = ListStyle.LIST
    override var allowGoTop: Boolean = false
    override var gridsMarginTop: Int = 0
    override val inPager: Boolean
        get() = true

    override val hasSearchBar: Boolean
        get() = true

    override val monitorGameSwitch: Boolean = true

    override val basePageSize: Int
        get() = 20

    override val listDivider: Boolean = true

    /**
     * Lazy, so the dimension lookup runs on first access and not while the fragment is being
     * constructed.
     */
    override val listDividerMargin: Int by lazy {
        dimen(R.dimen.common_horizontal_margin)
    }

    override val listDividerMargins: Boolean = true

    override val listDividerColor by lazy {
        color(R.color.gr_list_divider_color)
    }

    override val listDividerWidth by lazy {
        dimen(R.dimen.common_horizontal_margin)
    }

    override val titleTextResId = R.string.browse_history_user_show

    override val emptyTextResId = R.string.browse_history_empty

    override val endedTextResId = R.string.browse_history_end

    /**
     * Search history is stored in UserInfoConfig preferences under the current game's key, so each
     * game keeps its own list. Reading falls back to an empty list when nothing has been saved.
     */
    class SearchHistoryStorage: SearchView.SearchHistoryContract {

        override fun getSearchHistory(): List<String> = UserInfoConfig.preferences().read(PersistentConfig.currentGame) ?: listOf()

        override fun setSearchHistory(value: List<String>) {
            UserInfoConfig.preferences().save(PersistentConfig.currentGame, value = value)
        }
    }

    /**
     * Each callback scans every show in every loaded line and calls reload on the first show whose
     * id equals the event's target id. The return means one reload per event even if several shows
     * match; with no match the list is left alone.
     */
    val commentListener = object : CommentStore.Listener {

        override fun onCommentChanged(comment: CommentDisplay) {
            for (data in lines) {
                for (item in data.userShows()) {
                    if (item.userShow.id == comment.comment.targetId) {
                        reload()
                        return
                    }
                }
            }
        }

        override fun onReplyChanged(reply: ReplyDisplay) {
            for (data in lines) {
                for (item in data.userShows()) {
                    if (item.userShow.id == reply.targetId) {
                        reload()
                        return
                    }
                }
            }
        }

        override fun onCommentDeleted(targetType: String, targetId: String, id: String, replyCount: Long) {
            for (data in lines) {
                for (item in data.userShows()) {
                    if (item.userShow.id == targetId) {
                        reload()
                        return
                    }
                }
            }
        }

        override fun onReplyDeleted(targetType: String, targetId: String, commentId: String, replyId: String) {
            for (data in lines) {
                for (item in data.userShows()) {
                    if (item.userShow.id == targetId) {
                        reload()
                        return
                    }
                }
            }
        }

    }

    /**
     * Uses the same pattern as commentListener: a tag change or removal reloads the list only when
     * the affected show id is among the loaded items.
     */
    val userShowListener = object : ReviewModeSettings.Listener {

        override fun onTagChanged(userShowId: String, tagId: String) {
            for (data in lines) {
                for (item in data.userShows()) {
                    if (item.userShow.id == userShowId) {
                        reload()
                        return
                    }
                }
            }
        }

        override fun onRemoved(userShowId: String) {
            for (data in lines) {
                for (item in data.userShows()) {
                    if (item.userShow.id == userShowId) {
                        reload()
                        return
                    }
                }
            }
        }

    }

    /**
     * Unregistering here pairs with the registration in onPostInitialize, so the stores stop
     * asking a destroyed view to reload.
     */
    override fun onDestroyView() {
        CommentStore.unregister(commentListener)
        ReviewModeSettings.unregister(userShowListener)
        super.onDestroyView()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        viewList.setBackgroundResource(R.color.light_background)
        CommentStore.register(commentListener)
        ReviewModeSettings.register(userShowListener)
        // dataOf uses getOrNull, so a position past the loaded lines yields null instead of
        // throwing. The gap height is the common horizontal margin.
        viewList.addItemDecoration(LineItemSource<DisplayUserShowLineItem>(dataOf = { lines.getOrNull(it) }, modelOf = { item -> item.lineId() },
                modelDifferent = { old, new -> old == null || old.lineId() == new?.lineId() }, height = dimen(R.dimen.common_horizontal_margin)))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewSearchBar.show()
    }

    override fun initSearchBar() {
        // The search bar is bound with no filters argument, and history is stored in a fresh
        // SearchHistoryStorage.
        viewSearchBar.bind(searchListener, null, searchHistoryContract = SearchHistoryStorage())
    }

    val searchListener = object : SearchListener(this) {

        // The text is kept on the adapter because performRequest reads adapter.searchText as the
        // search parameter; reload then restarts paging with it.
        override fun onSearch(text: String, filters: Map<String, String>) {
            adapter.searchText = text
            reload()
        }

    }

    /** The loaded lines. */
    @Suppress("UNCHECKED_CAST")
    private val lines: List<DisplayUserShowLineItem>
        get() = adapter.dataItems() as List<DisplayUserShowLineItem>

    /**
     * The lambda returns PersistentConfig.currentGame each time it is called, so a holder sees the
     * game current at that moment and not the one current when it was created.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): BrowseHistoryUserShowViewHolder {
        return BrowseHistoryUserShowViewHolder(ItemUserShowBinding.inflate(parent.inflater(), parent, false), 1.77f, gridSpan, this@BrowseHistoryUserShowFragment) {
            PersistentConfig.currentGame
        }
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        // The cast holds for results built by performRequest; any other data type would throw
        // here.
        val lineData = (result.data as BrowseHistoryUserShowLineResponse).page
        for (data in lineData.items) {
            for (item in data.userShows()) {
                DisplayUserShowItem.attach(item, (result.data as BrowseHistoryUserShowLineResponse).userShowsResponse.data.goodsInfos, (result.data as BrowseHistoryUserShowLineResponse).userShowsResponse.data.users)
            }
        }
        // Attach runs first so that the base class receives items that already carry the
        // response's goods and user data.
        return super.parseResponse(result)
    }

    /**
     * The server returns a flat list of shows, and grouping by gridSpan makes each list row hold
     * one line of shows. A MessageResult is passed on through convert under the line-response
     * type.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<BrowseHistoryUserShowLineResponse> {
        val result = MarketUserShowsRequest(startPage, pageSize, gameId = PersistentConfig.currentGame, search = adapter.searchText).seed()
        return when (result) {
            is OkResult -> OkResult(BrowseHistoryUserShowLineResponse(DisplayUserShowLineItem.groupIntoLines(result.data.data.displayItems, span = gridSpan).let {
                BrowseHistoryUserShowLineResponse.Page(it).let { page ->
                    page.pageNum = result.data.data.pageNum
                    // pageSize counts lines, not shows. For example, 10 lines on this page with
                    // totalPage 5 gives a totalCount of 50 below.
                    page.pageSize = it.size
                    // Counted in lines: lines on this page times the number of pages
                    page.totalCount = result.data.data.totalPage * it.size
                    // The end of paging follows the server's hasMore flag and does not depend on
                    // the counts computed above.
                    page.hasMore = result.data.data.hasMore
                    page
                }
            }, result.data))
            is MessageResult -> result.convert<BrowseHistoryUserShowLineResponse>()
        }
    }
}

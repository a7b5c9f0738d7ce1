/*
 * Lists user shows in a channel of the discovery pager, with review actions turned on. Each page
 * request carries the current tag, the adapter's selected tags and the page size it is given.
 * Recommend and unrecommend update the matching item in place and redraw that row. Delete and
 * reject remove the item and force a reload once the list is empty. Jumping to a tag also asks the
 * parent discovery screen to switch to its hottest page.
 */
package com.netease.buff.usershow

import com.netease.buff.R
import com.netease.buff.core.model.SealedUserShowTag
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.buff.usershow.network.model.UserShowItem
import news.NewsFragment
import com.netease.buff.usershow.ui.UserShowListFragment
import request.UserShowListRequest
import settings.ReviewModeSettings

class RecommendUserShowFragment : UserShowListFragment() {

    override val emptyTextResId: Int
        get() = R.string.userShow_listEmpty

    override val reviewActionsEnabled: Boolean
        get() = true

    /**
     * Default page size; buildRequest passes the pageSize it receives straight into the request.
     */
    override val basePageSize: Int
        get() = 24

    /** A channel of the discovery tab's pager, under that tab's toolbar: none of its own, whose back arrow would close the main screen. */
    override val inPager: Boolean = true

    companion object {

        fun create(): RecommendUserShowFragment {
            return RecommendUserShowFragment()
        }
    }

    override fun jumpToTag(tagId: String?) {
        super.jumpToTag(tagId)
        // Checks the direct parent, not the grandparent, for the discovery screen.
        val parent = parentFragment
        if (parent is NewsFragment) {
            parent.jumpToHottestPage(tagId)
        }
    }

    override fun buildRequest(startPage: Int, pageSize: Int, force: Boolean): UserShowListRequest {
        // Sends the adapter's selected tags with tonDraw set, and marks the built request with
        // directPageLoad.
        return UserShowListRequest(query = searchText, page = startPage, kind = currentTag(), selectedTagIds = adapter.selectedTags, tonDraw = true, userShowPageSize = pageSize)
            .apply {
                directPageLoad = true
            }
    }

    override fun hasTags(): Boolean {
        // Tags count as present only when the current tag parses to a non-empty value.
        return !SealedUserShowTag.parse(currentTag()).isEmpty()
    }

    override val actionListener: ReviewModeSettings.Callback = object : ReviewModeSettings.Callback {
        override fun onUnrecommended(userShowId: String) {
            // Marks the matching item as passed and unrecommended, then notifies only that row.
            // index stays -1 when no item matches, and then nothing is notified.
            var index = -1
            adapter.items.forEachIndexed { i, it ->
                if (it is DisplayUserShowItem && it.userShow.id == userShowId) {
                    index = i
                    it.userShow.state = UserShowItem.ReviewStatus.PASSED.value
                    it.userShow.recommend = UserShowItem.RecommendStatus.UN_RECOMMEND.value
                }
            }
            if (index != -1) {
                adapter.notifyItemChanged(index)
            }
        }

        override fun onDeleted(userShowId: String) {
            // Removal uses the list or the staggered path depending on the layout style; an empty
            // adapter then triggers a forced reload.
            when (style) {
                LayoutStyle.LIST -> {
                    adapter.removeItem(userShowId)
                }
                LayoutStyle.STAGGER -> {
                    adapter.removeStaggeredItem(userShowId)
                }
                else -> {
                }
            }
            if (adapter.hasNoItems()) {
                reload(true)
            }
        }

        override fun onRejected(userShowId: String) {
            when (style) {
                LayoutStyle.LIST -> {
                    adapter.removeItem(userShowId)
                }
                LayoutStyle.STAGGER -> {
                    adapter.removeStaggeredItem(userShowId)
                }
                else -> {
                }
            }
            if (adapter.hasNoItems()) {
                reload(true)
            }
        }

        override fun onRecommended(userShowId: String) {
            // Same in-place update as onUnrecommended, but sets the recommend flag instead.
            var index = -1
            adapter.items.forEachIndexed { i, it ->
                if (it is DisplayUserShowItem && it.userShow.id == userShowId) {
                    index = i
                    it.userShow.state = UserShowItem.ReviewStatus.PASSED.value
                    it.userShow.recommend = UserShowItem.RecommendStatus.RECOMMEND.value
                }
            }
            if (index != -1) {
                adapter.notifyItemChanged(index)
            }
        }
    }
}

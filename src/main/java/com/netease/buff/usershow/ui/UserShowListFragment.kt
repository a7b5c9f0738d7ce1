package com.netease.buff.usershow.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.like.FollowManager
import app.paging.SelectionPolicy
import app.usershow.list.UserShowListViewHolder
import app.usershow.list.UserShowThumbViewHolder
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.ListPageBinding
import com.netease.buff.usershow.LayoutStyle
import com.netease.buff.usershow.PreviewButtonListener
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.buff.usershow.network.model.UserShowItem
import com.netease.ps.sly.candy.view.ProgressButton
import request.UserShowListRequest
import request.UserShowReviewRequest
import settings.ReviewModeSettings

/**
 * A feed of user shows, laid out as cards ([LayoutStyle.LIST]) or as thumbnails in columns
 * ([LayoutStyle.STAGGER]); the toolbar above the list switches between the two. A subclass makes
 * the request of a page ([buildRequest]) and says what happens to a show once a reviewer acted on
 * it ([actionListener]). A tag tapped on a show narrows the feed to that tag ([jumpToTag]).
 */
abstract class UserShowListFragment : ListFragment() {

    /** The period a feed's shows were published in. */
    enum class TimeRange(private val labelResId: Int) {
        DAY(R.string.day),
        WEEK(R.string.userShow_timeRange_week),
        MONTH(R.string.userShow_timeRange_month),
        ALL(R.string.all);

        fun labelRes(): Int = labelResId
    }

    override val titleTextResId: Int
        get() = R.string.userShow_listTitle

    override val emptyTextResId: Int
        get() = R.string.userShow_listEmpty

    override val endedTextResId: Int
        get() = R.string.tabsFragment_userShows_end_message

    override val monitorGameSwitch: Boolean
        get() = true

    override var style: LayoutStyle = LayoutStyle.LIST

    /** Whether the cards offer the review buttons (pass, reject, recommend) to a reviewer. */
    open val reviewActionsEnabled: Boolean = false

    /** Whether the first card gets a divider too. */
    override var topDividerForFullWidthCard: Boolean = true

    /** What the list does once a review action on one of its shows succeeded. */
    abstract val actionListener: ReviewModeSettings.Callback

    /** The request of page [startPage] of [pageSize] shows. */
    abstract fun buildRequest(startPage: Int, pageSize: Int, force: Boolean): UserShowListRequest

    /** Whether the feed is narrowed to tags: then the cards show their tag. */
    open fun hasTags(): Boolean = false

    /** The tag the feed is narrowed to, null for all shows. */
    private var tag: String? = null

    fun currentTag(): String? = tag

    /** Narrows the feed to the tag [tagId] (null: all shows) and loads it anew. */
    open fun jumpToTag(tagId: String?) {
        tag = tagId
        if (binding != null) {
            reload(true)
        }
    }

    /** The text the feed was searched with. */
    val searchText: String
        get() = adapter.searchText

    /** The ids of the tags the feed is narrowed to. */
    val ListAdapter.selectedTags: List<String>
        get() = listOfNotNull(tag)

    /** Removes the show [userShowId] from the columns, letting the others move up in place. */
    fun ListAdapter.removeStaggeredItem(userShowId: String) = remove(userShowId)

    fun ListAdapter.hasNoItems(): Boolean = isEmpty

    /** Redraws every show, e.g. after one changed its state. */
    fun ListAdapter.refreshItems() = notifyDataSetChanged()

    /** Loads the first page again; [force] drops the shown items first, so the loading view shows. */
    override fun reload(force: Boolean) {
        if (force) {
            adapter.clear()
        }
        reload()
    }

    /** Sets up the controls of the feed's [toolbar]: the layout switch. */
    open fun setupToolbar(toolbar: UserShowToolbar) {
        toolbar.initLayoutSwitch(style) { onStyleChanged(it) }
    }

    /** Lays the feed out anew in [style]: the view is made again, and the list reloads when shown. */
    open fun onStyleChanged(style: LayoutStyle) {
        if (this.style == style) {
            return
        }
        this.style = style
        val manager = parentFragmentManager
        manager.beginTransaction().detach(this).commitNow()
        manager.beginTransaction().attach(this).commitNow()
    }

    /** Holds what a subclass shows above the list (hidden until it shows it). */
    private var topContainer: FrameLayout? = null

    /** The container above the list, below the feed's toolbar. */
    val ListPageBinding.listTopContainer: FrameLayout
        get() = topContainer!!

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = UserShowToolbar(requireContext())
        val top = FrameLayout(requireContext()).apply { visibility = View.GONE }
        topContainer = top
        viewSearchBarContainer.visibility = View.VISIBLE
        viewSearchBarContainer.addView(LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(top)
        })
        setupToolbar(toolbar)
    }

    override fun onDestroyView() {
        topContainer = null
        super.onDestroyView()
    }

    override fun onGameSwitched() {
        super.onGameSwitched()
        if (binding != null) {
            reload(true)
        }
    }

    override fun allowDividerAtAdapterPosition(position: Int): Boolean =
        super.allowDividerAtAdapterPosition(position) && (position != 0 || topDividerForFullWidthCard)

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? =
        buildRequest(startPage, pageSize, force).execute()

    override fun getAdapterItemViewType(item: Any, position: Int): Int = if (style == LayoutStyle.LIST) VIEW_TYPE_CARD else VIEW_TYPE_THUMBNAIL

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_CARD -> UserShowListViewHolder(
                activity, UserShowDetailItemView(parent.context), viewPool, VIEW_TYPE_GOODS, reviewCallback,
                onFollowClick = { _, item -> follow(item.userShow.userId) },
                showTagLabel = { hasTags() }, onTagClick = { jumpToTag(it) }
            )
            else -> UserShowThumbViewHolder(UserShowThumbnailView(parent.context), launchable = activity)
        }

    /** Follows the author [userId]; once the server took it, every card of the author shows it. */
    private fun follow(userId: String) = launchOnUI {
        FollowManager.follow(userId, {
            adapter.items.filterIsInstance<DisplayUserShowItem>().filter { it.userShow.userId == userId }.forEach { it.followed = true }
            adapter.refreshItems()
        }, { toastShort(it.orEmpty()) })
    }

    /** The goods of all the cards share their views. */
    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * The review buttons of a card: finish = pass, play and stop = reject (again), pause = recommend,
     * resume = unrecommend. Each sends the verdict; once it is taken, the show changes and
     * [actionListener] is told.
     */
    private val reviewCallback = object : PreviewButtonListener {
        override fun onPreviewFinish(view: ProgressButton, previewId: String) = review(view, previewId, UserShowReviewRequest.Action.PASS)

        override fun onPreviewPlay(view: ProgressButton, previewId: String) = review(view, previewId, UserShowReviewRequest.Action.REJECT)

        override fun onPreviewStop(view: ProgressButton, previewId: String) = review(view, previewId, UserShowReviewRequest.Action.REJECT)

        override fun onPreviewPause(view: ProgressButton, previewId: String) = review(view, previewId, UserShowReviewRequest.Action.RECOMMEND)

        override fun onPreviewResume(view: ProgressButton, previewId: String) = review(view, previewId, UserShowReviewRequest.Action.UN_RECOMMEND)
    }

    private fun review(button: ProgressButton, userShowId: String, action: UserShowReviewRequest.Action) {
        if (!reviewActionsEnabled && !ReviewModeSettings.isEnabled()) {
            return
        }
        button.loading()
        launchOnUI {
            val result = UserShowReviewRequest(userShowId, action).execute()
            if (result is MessageResult) {
                button.failure()
                toastShort(result.message)
                return@launchOnUI
            }
            button.success()
            when (action) {
                UserShowReviewRequest.Action.PASS -> {
                    adapter.items.forEach {
                        val item = it as DisplayUserShowItem
                        if (item.userShow.id == userShowId) {
                            item.userShow.state = UserShowItem.ReviewStatus.PASSED.value
                        }
                    }
                    adapter.refreshItems()
                }
                UserShowReviewRequest.Action.REJECT -> actionListener.onRejected(userShowId)
                UserShowReviewRequest.Action.RECOMMEND -> actionListener.onRecommended(userShowId)
                UserShowReviewRequest.Action.UN_RECOMMEND -> actionListener.onUnrecommended(userShowId)
            }
            // The other user-show lists (a user's or a goods' thumbnails) follow the verdict too.
            ReviewModeSettings.notifyListeners { listener ->
                when (action) {
                    UserShowReviewRequest.Action.PASS -> listener.onPassed(userShowId)
                    UserShowReviewRequest.Action.REJECT -> listener.onRemoved(userShowId)
                    UserShowReviewRequest.Action.RECOMMEND -> listener.onRecommended(userShowId)
                    UserShowReviewRequest.Action.UN_RECOMMEND -> listener.onUnRecommended(userShowId)
                }
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_CARD = 0
        private const val VIEW_TYPE_THUMBNAIL = 1
        private const val VIEW_TYPE_GOODS = 2
    }
}

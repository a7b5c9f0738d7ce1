/*
 * Shows the user-show list with an announcement banner above it, and scrolls to a user show that
 * the enclosing discovery screen asks for. The header binding is inflated in onCreateView, added
 * to the list's top container in onViewCreated, rebound on a game switch and released in
 * onDestroyView, so it can only be read between those calls. Jump requests that arrive in onShown
 * before the first load are queued in jumpTasks and run once from onLoaded; requests after that
 * run at once. Review callbacks remove or refresh items and force a reload once the list is empty,
 * and the review toggle reloads every initialized sibling list.
 */
package com.netease.buff.usershow

import com.netease.buff.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import announcements.AnnouncementRepository
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.usershow.ui.UserShowListFragment
import com.netease.buff.usershow.ui.UserShowToolbar
import com.netease.buff.databinding.AnnouncementBinding
import news.NewsFragment as DiscoveryFragment
import extensions.asLaunchable
import extensions.onClick as eachReact
import extensions.getColorCompat
import extensions.hide
import extensions.scrollToPositionWithOffset
import extensions.show
import java.util.ArrayList
import java.util.Collections
import request.UserShowListRequest
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import news.NewsFragment
import settings.ReviewModeSettings
import com.netease.buff.databinding.ListHeaderBinding

class AnnouncementUserShowFragment : UserShowListFragment() {

    companion object {

        fun create(): AnnouncementUserShowFragment {
            return AnnouncementUserShowFragment()
        }
    }

    override val titleTextResId: Int
        get() = R.string.userShow_listTitle

    override val multiPage: Boolean
        get() = true

    override val monitorCurrencyChanges: Boolean
        get() = true

    override var listDividerMargins: Boolean = false

    override var style: LayoutStyle = LayoutStyle.LIST
        get() = field

    /**
     * Unrecommend, delete and reject all remove the item the same way, choosing the removal that
     * matches the current layout style, then call reload(true) once nothing is left. Recommend and
     * tag changes keep the item and only refresh the adapter.
     */
    override val actionListener: ReviewModeSettings.Callback = object : ReviewModeSettings.Callback {

        override fun onUnrecommended(userShowId: String) {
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

        override fun onDeleted(userShowId: String) {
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

        override fun onTagChanged(userShowId: String, tagId: String?) {
            adapter.refreshItems()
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
            adapter.refreshItems()
        }
    }

    override var topDividerForFullWidthCard: Boolean = false

    /**
     * Position 1 never gets a divider; every other position follows the base rule.
     */
    override fun allowDividerAtAdapterPosition(position: Int): Boolean {
        if (position == 1) {
            return false
        }
        return super.allowDividerAtAdapterPosition(position)
    }

    private var announcementBindingOrNull: ListHeaderBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, because the backing field is null
     * outside that span.
     */
    val announcementBinding: ListHeaderBinding
        get() = announcementBindingOrNull!!

    override fun setupToolbar(toolbar: UserShowToolbar) {
        super.setupToolbar(toolbar)
        if (ReviewModeSettings.isEnabled()) {
            // The callback's flag only decides whether the toast appears. Every initialized
            // ListFragment in the same fragment manager reloads on each toggle, deferred until
            // that fragment is shown.
            toolbar.initReviewToggle {
                parentFragmentManager.fragments.forEach { fragment ->
                    if (fragment is ListFragment && fragment.initialized) {
                        fragment.runOnShown {
                            fragment.reload()
                        }
                    }
                }
                if (it) {
                    activity.toastShort(getString(R.string.userShow_reviewModeChanged))
                }
            }
        }
    }

    override fun onStyleChanged(style: LayoutStyle) {
        super.onStyleChanged(style)
        // The announcement header sits in listTopContainer, so it is visible only in the LIST
        // layout and hidden in STAGGER.
        when (style) {
            LayoutStyle.LIST -> {
                binding?.listTopContainer?.show()
            }
            LayoutStyle.STAGGER -> {
                binding?.listTopContainer?.hide()
            }
            else -> {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated before super so the header already exists when onViewCreated adds it to the
        // container.
        announcementBindingOrNull = ListHeaderBinding.inflate(layoutInflater)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        announcementBindingOrNull = null
    }

    override fun hasTags(): Boolean {
        return true
    }

    override fun onGameSwitched() {
        // The announcement is rebound before the base class handles the switch.
        bindAnnouncement()
        super.onGameSwitched()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.listTopContainer.show()
        binding!!.listTopContainer.addView(announcementBinding.root)
        bindAnnouncement()
    }

    /**
     * Set by the first onLoaded; onShown reads it to decide whether to run a jump at once or queue
     * it.
     */
    private var loaded = false

    override fun onLoaded() {
        super.onLoaded()
        // Queued jumps run only on the first load. Later jumps skip the queue because loaded is
        // already true.
        if (!loaded) {
            loaded = true
            jumpTasks.forEach { it.invoke() }
        }
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // The list view itself is offered focus before any of its children.
        viewList.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
    }

    // Jumps requested before the first load are run once the list has loaded.
    private val jumpTasks = Collections.synchronizedList(ArrayList<() -> Any>())

    override fun onShown() {
        super.onShown()
        (parentFragment?.parentFragment as? DiscoveryFragment)?.let { fragment ->
            if (fragment.pendingUserShowId != null) {
                // Posting to the list view defers the lookup until the view's queued work has run.
                // The pending id is cleared whether or not a match is found, so each request is
                // tried only once.
                val jumpTask = {
                    viewList.post {
                        if (!finishing) {
                            // indexOfFirst gives -1 when no item has the pending id, and in that
                            // case no scroll happens.
                            val foundIndex = adapter.items.indexOfFirst { (it as DisplayUserShowItem).userShow.id == fragment.pendingUserShowId }
                            if (foundIndex >= 0) {
                                viewList.scrollToPositionWithOffset(foundIndex, 0)
                            }
                            fragment.pendingUserShowId = null
                        }
                    }
                }
                if (loaded) {
                    jumpTask.invoke()
                } else {
                    jumpTasks.add(jumpTask)
                }
            }
        }
    }

    override fun jumpToTag(tagId: String?) {
        super.jumpToTag(tagId)
        val parent = parentFragment?.parentFragment
        if (parent is NewsFragment) {
            // The enclosing DiscoveryFragment also switches to its hottest page for the same tag.
            parent.jumpToHottestPage(tagId)
        }
    }

    override fun buildRequest(startPage: Int, pageSize: Int, force: Boolean): UserShowListRequest {
        // Pages hold 15 items whatever pageSize is passed. The current tag is sent as kind, and
        // recommend is set to 1.
        return UserShowListRequest(query = searchText, page = startPage, userShowPageSize = 15, kind = currentTag(), recommend = 1)
    }

    private fun bindAnnouncement() {
        val binding = AnnouncementBinding.bind(announcementBinding.header.announcement)
        val config = AnnouncementRepository.scenes
        val item = config?.userShow
        val ignored = PersistentConfig.announcementsShownSticky

        // The banner is hidden when there is no userShow announcement, when its content is null or
        // blank, or when its id was closed before.
        if (item == null || item.content.isNullOrBlank() || item.id in ignored) {
            binding.root.hide()
            return
        }

        binding.root.show()
        val cover = binding.announcementBackground
        // The background is rebuilt only when the current one is stale, so repeated binds reuse
        // it.
        if (item.isBackgroundStale(cover.background)) {
            cover.background = item.createBackground(resources, getColorCompat(R.color.announcement_text), getColorCompat(R.color.announcement_background))
        }
        // Closing remembers the announcement so it stays hidden.
        binding.announcementClose.eachReact {
            binding.root.hide()
            // Copies the stored id list, appends this id and writes it back, so the check above
            // hides the banner on every later bind.
            val ids = PersistentConfig.announcementsShownSticky.toMutableList()
            ids.add(item.id)
            PersistentConfig.setAnnouncementsShownSticky(ids)
        }
        if (item.hasAction()) {
            binding.root.eachReact {
                item.performAction(requireContext().asLaunchable())
            }
        } else {
            // With no action, the banner stops being clickable.
            binding.root.isClickable = false
        }
    }
}

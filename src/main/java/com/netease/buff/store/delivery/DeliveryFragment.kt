/*
 * Lists the orders waiting to be delivered for one order type, keeps the list fresh by polling
 * while the page is shown, and lets the user select orders and send a delivery request for them.
 * Updater's loop fetches with the adapter's current search text and filters and passes successful
 * results to populateFetched, which replaces the adapter items and calls populate. populate
 * rebinds the announcement header, the selection-bar click handlers and the API-key prompt. The
 * state field gates the deliver button: deliver sets DELIVERING and returns to SELECTION on an OK
 * or message result. onShown starts the poller and onHidden stops it.
 */
package com.netease.buff.store.delivery

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import animation.ViewSlider
import announcements.AnnouncementRepository as AnnouncementManager
import qe.AppSession
import com.netease.buff.account.model.User
import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.network.response.ToBeDeliveredResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import configs.activeInterval
import configs.idleInterval
import app.prompt.showPrompt
import ui.dialog.DelayHelper as Delays
import coroutine.PeriodicUiTask
import device.DeviceStatus
import features.FeatureSwitches
import com.netease.buff.store.delivery.BillOrderViewHolder
import paging.HolderContract
import nv.UniqueItem
import com.netease.buff.core.activity.list.ListFragment as ListPageFragment
import app.market.request.ToBeDeliveredRequest
import com.netease.buff.databinding.NoteHeaderBinding
import notification.NotificationCenter as NotificationService
import records.DeliveryRecords
import com.netease.buff.core.network.OkResult
import com.netease.buff.market.search.searchView.SearchContract
import com.netease.buff.databinding.DeliverySelectionBarBinding
import storerequests.DeliveryRequest
import com.netease.buff.R
import order.OrderType
import order.OrderMode as P2pMode
import utils.ColorUtils
import util.clicked
import extensions.color
import util.colorOf
import extensions.dp
import utils.fadeOut
import utils.isViewVisible
import extensions.hide as viewGone
import viewbinding.viewLifecycleLazy as viewLifecycle
import delegates.viewLazy
import extensions.show as viewVisible
import extensions.fitNavigationBar as applyNavigationBarPadding
import extensions.withIO

@Keep
class DeliveryFragment : ListPageFragment() {
    /**
     * Only SELECTION lets the deliver button open the confirm prompt; the other two values make it
     * show a toast instead.
     */
    enum class State {
        SELECTION, DELIVERING, CANCELING_DELIVERIES
    }

    /**
     * Cleared in onShown and set once the API-key prompt has been shown, so populate shows that
     * prompt at most once per showing.
     */
    private var apiKeyExpiredPromptShown = false
    override val hasNavBar: Boolean
        get() = false
    override val hasToolbar: Boolean
        get() = false
    override val listDividerMargin: Int?
        get() = 0
    override val multiPage: Boolean
        get() = false
    override val showGameSwitcher: Boolean
        get() = false
    override val topDividerForFullWidthCard: Boolean
        get() = false

    override val titleTextResId: Int
        get() = R.string.deliveriesTitle
    override val emptyTextResId: Int
        get() = R.string.deliveriesEmpty
    override val endedTextResId: Int
        get() = R.string.deliveriesEnded
    override val hasSearchBar: Boolean
        get() = true
    override val inPager: Boolean
        get() = true
    override val showSelectionBar: Boolean
        get() = true
    override val monitorGameSwitch: Boolean
        get() = true
    override val style: ListPageFragment.ListStyle
        get() = ListPageFragment.ListStyle.LIST
    override val monitorCurrencyChanges: Boolean
        get() = true
    override val reloadMinDurationOverride: Long?
        get() = if (FeatureSwitches.isAvailable()) null else 0L

    /**
     * Read by the deliver button's click handler and written only by deliver and deliveryFailed.
     */
    private var state = State.SELECTION
    /**
     * Adds topSpacing above adapter position 0 and paints the strip above that row with the
     * noteSpacer color.
     */
    private val noteDecorator = object : RecyclerView.ItemDecoration() {

        // Created on first draw, because resources are needed to resolve the color.
        private val paint by lazy { Paint().also { it.color = resources.colorOf(R.color.noteSpacer) } }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = topSpacing
            }
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(canvas, parent, state)

            // Draws nothing when row 0 has no view holder, for example when it is scrolled out, or
            // when its top is at or above the list's top edge.
            val view = parent.findViewHolderForAdapterPosition(0)?.itemView ?: return
            val viewTop = view.top
            if (viewTop <= 0) return

            canvas.drawRect(0f, 0f, parent.width.toFloat(), viewTop.toFloat(), paint)
        }
    }

    private val headerNote by viewLazy { NoteHeaderBinding.inflate(layoutInflater, viewListPageRoot, false) }

    /**
     * OR-ing with Color.BLACK sets the alpha byte to 0xFF, so the hex string always describes an
     * opaque color.
     */
    private val marqueeFadeColor by viewLifecycle {
        ColorUtils.toHexString(color(R.color.marqueeFade) or Color.BLACK)
    }

    /**
     * Clears viewSelectionBar before inflating into it, so the delivery bar is its only content;
     * initSelectionBar forces this first access.
     */
    private val selectionBarBinding by viewLazy {
        viewSelectionBar.removeAllViews()
        viewSelectionBar.let { DeliverySelectionBarBinding.inflate(layoutInflater, it, true) }
    }

    /**
     * Stores the text and filters on the adapter before reloading, because performRequest and
     * Updater.fetch both read them from there.
     */
    private val searchContract = object : SearchContract(this) {
        override fun onSearch(text: String, filters: Map<String, String>) {
            adapter.updateFilters(filters)
            adapter.updateSearchText(text)
            reload()
        }
    }

    /**
     * Repeats a cycle: fetch the list, push an OK result to the fragment, then pause for the
     * active or idle interval depending on whether the device is interactive.
     */
    private inner class Updater(private val fragment: DeliveryFragment): PeriodicUiTask() {

        suspend fun fetch(): ValidatedResult<ToBeDeliveredResponse> {
            return withIO {
                ToBeDeliveredRequest(orderType, searchText = adapter.searchText, filters = adapter.filters).execute()
            }
        }

        override suspend fun runOnUI() {
            // When the feature is unavailable the loop never starts.
            if (!FeatureSwitches.isAvailable()) return
            while (true) {
                val result = fetch()
                // A message result leaves the list as it was; the loop still pauses and tries
                // again.
                if (result is MessageResult) {
                    // ignore
                } else if (result is OkResult) {
                    val deliveries = result.data.data.items

                    // Only a change in count triggers a refresh: 3 shown and 2 fetched refreshes,
                    // but a same-size list with different items does not.
                    if (deliveries.size != fragment.adapter.dataSize) {
                        NotificationService.refresh()
                    }

                    fragment.populateFetched(deliveries)
                    DeliveryRecords.updatePending(deliveries, AppSession.userId)
                }

                val nextDelay = if (DeviceStatus.isInteractive(context)) {
                    AppSession.Account.config().general().deliveryPolling().activeInterval()
                } else {
                    AppSession.Account.config().general().deliveryPolling().idleInterval()
                }
                Delays.pause(nextDelay)
            }
        }

    }

    private val updater = Updater(this)

    /** The kind of orders listed (sold or rented items), as [com.netease.buff.core.router.StoreRouter] passes it; sold items by default. */
    private val orderType: OrderType by lazy { arguments?.getSerializable("_arg") as? OrderType ?: OrderType.SELL }

    /**
     * startPage, pageSize and force are not used; the whole list comes in one request, filtered by
     * the adapter's search text and filters.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        if (FeatureSwitches.isAvailable()) {
            return ToBeDeliveredRequest(orderType, searchText = adapter.searchText, filters = adapter.filters).execute()
        } else {
            return FeatureSwitches.unavailableResult()
        }
    }

    /**
     * Each row is a full-width goods view that is given the page's orderType.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: HolderContract, viewType: Int): BillOrderViewHolder {
        return BillOrderViewHolder(GoodsItemFullWidthView(parent.context), holderContract, orderType)
    }

    /**
     * Prefers the specific announcement when it has content, otherwise the general one. The header
     * is hidden when scenes is null, when nothing fits, or when the chosen content is empty.
     * Example: if the specific announcement is empty and a general one exists, the general one
     * appears only if the list has data.
     */
    private fun bindAnnouncement() {
        val scenes = AnnouncementManager.scenes()
        if (scenes == null) {
            viewGone(headerNote.root)
        } else {
            val specific = scenes.specific?.takeIf { !it.content.isNullOrEmpty() }
            val announcement = specific ?: scenes.general

            // the general announcement is only shown above a non-empty list
            if (announcement == null || (specific == null && adapter.isDataEmpty())) {
                viewGone(headerNote.root)
                return
            }

            val content = announcement.content

            if (content.isNullOrEmpty()) {
                viewGone(headerNote.root)
            } else {
                viewVisible(headerNote.root)
                NoteTextConfig.bind(
                    NoteTextConfig(content, textSizeSp = 10, fadeColor = marqueeFadeColor),
                    headerNote.noticeView,
                    headerNote.root
                )
            }
        }
    }

    /**
     * Selection follows the order's own selectable flag. The Any overload casts, so every adapter
     * item must be a BillOrder.
     */
    fun isItemSelectable(item: BillOrder): Boolean {
        return item.selectable
    }

    override fun isItemSelectable(item: Any): Boolean {
        return isItemSelectable(item as BillOrder)
    }

    override fun initSelectionBar() {
        viewSelectionBar.applyNavigationBarPadding()
        selectionBarBinding
    }

    override fun initSearchBar() {
        viewSearchBar.bind(searchContract, FilterHelper.findFilterWrappersByPage(GameFilters.ListingPage.DELIVERY))
    }

    /**
     * While the selection bar is visible, back clears the selection instead of leaving the page.
     */
    override fun onBackPressed(): Boolean {
        if (viewSelectionBar.isViewVisible()) {
            adapter.clearSelection()
            return true
        } else {
            return super.onBackPressed()
        }
    }

    /**
     * Runs after every load and every poll, so the click handlers below are assigned again each
     * time.
     */
    private fun populate() {
        viewVisible(viewRefreshView)
        if (adapter.isDataEmpty()) {
            bindAnnouncement()
            showEmpty()
            return
        }
        viewEmptyView.fadeOut(View.GONE)
        bindAnnouncement()

        selectionBarBinding.selectAllView.clicked {
            if (selectionBarBinding.selectAllView.isChecked) {
                adapter.selectAll()
            } else {
                adapter.clearSelection()
            }
        }

        selectionBarBinding.deliverButton.clicked {
            when (state) {
                State.SELECTION -> {
                    // Confirming delivers the ids of all items selected at that moment.
                    AppSession.Account.config().general().prompts().deliveryConfirm().showPrompt(hostActivity, onConfirm = {
                        deliver(adapter.selectedItems().map { (it as BillOrder).id })
                    })
                }
                State.DELIVERING -> toastShort(getString(R.string.deliveriesBlockedByDelivery))
                State.CANCELING_DELIVERIES -> toastShort(getString(R.string.deliveriesBlockedByCanceling))
            }
        }

        // warn once per showing when manual P2P orders wait but the API key is not valid
        if (!apiKeyExpiredPromptShown) {
            val user = AppSession.Account.user
            // Fires only when the user's key state maps to INVALID or UNSPECIFIED and at least one
            // listed order's mode maps to MANUAL_P2P. A null user, a null state or an unknown
            // state value compares as null and never fires it.
            if ((user?.steamApiKeyState?.let { s -> User.ValidityState.values().find { it.value == s } }.let { it == User.ValidityState.INVALID || it == User.ValidityState.UNSPECIFIED }) && adapter.items.any { (it as BillOrder).mode?.let { s -> P2pMode.values().find { it.value == s } } == P2pMode.MANUAL_P2P }) {
                // Without a context the flag stays false, so a later populate tries again.
                context?.let {
                    AppSession.Account.config().general().prompts().apiKeyExpired().showPrompt(it, onConfirm = {})
                    apiKeyExpiredPromptShown = true
                }
            }
        }
    }

    /**
     * Called by Updater with each successful poll result.
     */
    internal fun populateFetched(objects: List<BillOrder>) {
        adapter.replaceItems(objects, false) { _, _ -> true }
        populate()
    }

    /**
     * The request runs on IO with the current game and the given ids, and the button shows loading
     * until a result arrives.
     */
    internal fun deliver(ids: List<String>) = launchOnUI {
        state = State.DELIVERING
        selectionBarBinding.deliverButton.showLoading()

        val result = withIO { DeliveryRequest(AppSession.currentGame, ids).execute() }

        if (result is MessageResult) {
            // A business error with this code reloads the list before the failure is reported.
            if (result is MessageResult.BusinessError && result.code == "BillOrder Invalid") {
                reload()
            }
            deliveryFailed(result.message)
        } else if (result is OkResult) {
            val data = result.data
            DeliveryRecords.recordDelivered(data.data)

            (hostActivity as MainActivity).openTradesDrawer(data.data.assets.firstNotNullOfOrNull { it.tradeId })
            toastLong(getString(R.string.deliveriesRequested))
            // Waits 500 ms after the toast before clearing the selection and marking the button
            // successful.
            Delays.pause(500L)
            adapter.clearSelection()

            selectionBarBinding.deliverButton.showSuccess()
            state = State.SELECTION
        }
    }

    private fun deliveryFailed(message: String) {
        state = State.SELECTION
        toastLong(message)
        selectionBarBinding.deliverButton.showFailure()
    }

    /**
     * While the page is shown, any selection slides the bar in and hides the bottom navigation,
     * and zero selected slides it out. Select-all is checked only when the selected count equals
     * the selectable count, so 0 of 0 also shows it checked.
     */
    override fun onSelectionUpdated(selectedCount: Int, selectableCount: Int) {
        super.onSelectionUpdated(selectedCount, selectableCount)

        if (shown) {
            if (selectedCount == 0) {
                showBottomNavigation(true)
                ViewSlider.slideOut(viewSelectionBar)
            } else {
                showBottomNavigation(false)
                ViewSlider.slideIn(viewSelectionBar)
            }
        }

        selectionBarBinding.selectAllView.isChecked = adapter.selectableCount() == selectedCount
    }

    private fun showBottomNavigation(show: Boolean) {
        // Does nothing while the page is hidden; the safe cast skips hosts that are not
        // MainActivity.
        if (!shown) return
        (hostActivity as? MainActivity)?.switchToTab(MainActivity.Tab.TAB_SELLING, show)
    }

    /**
     * 24dp while the header note is visible, otherwise 0; read by noteDecorator for the first row.
     */
    private val topSpacing: Int
        get() = if (headerNote.root.visibility == View.VISIBLE) {
            resources.dp(24)
        } else {
            0
        }

    override fun onShown() {
        super.onShown()

        // Resetting the flag lets the API-key prompt appear again on this showing. Re-syncing the
        // selection bar covers selections kept while hidden, and polling starts here.
        apiKeyExpiredPromptShown = false
        onSelectionUpdated(adapter.selectedCount(), adapter.selectableCount())
        updater.start()
        NotificationService.refresh()
    }

    override fun onHidden() {
        super.onHidden()

        // Stops the poller, so no fetches run while the page is hidden.
        updater.stop()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()

        // Removing the decoration first keeps a repeated initialization from stacking two copies.
        viewList.removeItemDecoration(noteDecorator)
        viewList.addItemDecoration(noteDecorator)

        // The parent check stops the header being added twice.
        if (headerNote.root.parent == null) {
            headerNote.root.id = R.id.headerNote
            headerNote.root.setBackgroundColor(color(R.color.headerNoteBackground))
            // The note goes into the page's top container, just below the search bar container.
            binding!!.listTopContainer.addView(headerNote.root)
            viewVisible(binding!!.listTopContainer)
        }
    }

    override fun onLoaded() {
        super.onLoaded()

        populate()
    }

    /**
     * An empty list still rebinds the header, which then shows only a specific announcement.
     */
    override fun onEmpty() {
        super.onEmpty()

        bindAnnouncement()
    }

}

/*
 * Shows a paged, searchable list of goods that have pending bargains, with a per-row countdown,
 * tags, a trade-mode icon or label, a remark and a summary of the live offers. Pages come from
 * performRequest through parseResponse, which also stores the load's total in selectedCount. That
 * setter decides whether batch selection is offered and leaves selection mode when the total is
 * one or less. In selection mode a row tap toggles selection instead of opening the goods'
 * bargains screen, and the selection bar rejects the chosen goods in one request. While shown,
 * BargainsUpdater re-fetches the first page on a timer, and listeners registered in
 * onPostInitialize and removed in onDestroyView keep rows in step with bargain, remark,
 * notification and refresh events.
 */
package com.netease.buff.bargain.ui

import features.AppFeatureFlags
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.ui2.ViewSlideAnimator
import res.Colors
import res.Drawables
import res.Ids
import res.Strings
import bargainres.Styles
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.buff.databinding.BargainPendingSelectionBarBinding
import com.netease.buff.databinding.ItemBinding
import com.netease.buff.databinding.RejectBinding
import com.netease.buff.databinding.SheetBinding
import com.netease.buff.bargain.network.response.BargainsResponse
import com.netease.buff.bargain.ui.bargainMessage.RejectMessageHelper
import com.netease.buff.bargain.ui.detail.GoodsBargainsActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.entry.MainActivity
import com.netease.buff.market.model.bargains.BargainingGoods
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.model.SteamAccountSearchItem
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import coreres.CoreColors
import delegates.viewBinding
import bargainstate.BargainStateNotifier
import extensions.appendSpan
import extensions.appendSpans
import extensions.color
import extensions.drawable
import extensions.exhaustive
import extensions.gone
import extensions.isAttached
import extensions.isDisplayed
import util.layoutInflater
import extensions.onClick
import extensions.postTick
import extensions.resColor
import extensions.resDrawable
import extensions.resString
import extensions.secondsToMillis
import extensions.setGoodsImage
import extensions.show
import extensions.toLaunchable
import extensions.withIO
import extensions.formatPrice
import extensions.updateNavigationBarInsets
import com.netease.buff.market.model.GoodsTag
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import kotlin.math.min
import net.Connectivity
import notification.NotificationCenter
import app.paging.SelectionPolicy
import app.paging.PagingItemBinder
import refresh.RefreshManager as RefreshCenter
import remark.RemarkManager
import app.bargain.request.BargainsRequest
import app.bargain.request.CloseBargainsRequest
import app.endpoints.OkResult
import tags.TagLabel
import order.OrderMode as TradeMode
import com.netease.buff.bargain.ui.bargainMessage.BargainMessageUtils
import ui.dialog.HighlightTextFormatter

/**
 * Runs as a page of the parent tabs fragment and receives swipe progress through
 * PageProgressListener, which it uses to fade its search bar.
 */
class BargainsReceivedPendingFragment :
    ListFragment(),
    AbstractTabsFragment.PageProgressListener {

    /**
     * Empties viewSelectionBar and inflates the selection-bar layout into it, attached, on first
     * access, so this layout replaces whatever the bar held.
     */
    private val selectorViewBinding: BargainPendingSelectionBarBinding by viewBinding {
        val group = viewSelectionBar
        group.removeAllViews()
        BargainPendingSelectionBarBinding.inflate(layoutInflater, group, true)
    }

    override val inPager: Boolean
        get() = true

    override val hasNavBar: Boolean
        get() = false

    override val hasToolbar: Boolean
        get() = false

    /**
     * When true, rows show a check icon and taps toggle selection. Every holder reads it when
     * binding and clicking, so changes go through setSelectionEnabled, which rebinds the whole
     * list.
     */
    private var selectionEnabled: Boolean = false

    override val emptyTextResId: Int
        get() = Strings.received_pending_empty

    override val endedTextResId: Int
        get() = Strings.received_pending_ended

    override val titleTextResId: Int
        get() = Strings.received_pending_title

    override val multiPage: Boolean
        get() = true

    override val hasSearchBar: Boolean
        get() = true

    override val showSelectionBar: Boolean
        get() = true

    override val listDividerColor: Int by lazy { color(Colors.list_divider) }

    override val listDividerMargins: Boolean
        get() = false

    override val monitorGameSwitch: Boolean
        get() = true

    override val monitorCurrencyChanges: Boolean
        get() = true

    /**
     * Binds one BargainingGoods row. It keeps the item and adapter position from the last bind2,
     * so the click handler and the check icon act on the current row, and it asks holderContract
     * whether that position is selected or selectable.
     */
    inner class BargainViewHolder(private val binding: ItemBinding, private val holderContract: SelectionPolicy) :
        RecyclerView.ViewHolder(binding.root), PagingItemBinder<BargainingGoods> {

        private lateinit var data: BargainingGoods

        private var position = 0

        /**
         * One Runnable instance is reused, so each countdown reschedule through postTick posts the
         * same callback.
         */
        private val refreshRunnable = Runnable { refreshLayout() }

        /**
         * Redraws the check icon from holderContract's current state. It is called after bind and
         * after each toggle, so the icon matches the selection without a full rebind.
         */
        private val checkIconUpdater = {
            if (holderContract.isSelected(position)) {
                binding.checkButton.setImageDrawable(drawable(Drawables.ic_checked))
            } else {
                binding.checkButton.setImageDrawable(drawable(Drawables.ic_unchecked))
            }
        }

        /**
         * Two tag slots. renderTags fills them in order and hides any slot that has no matching
         * non-blank tag.
         */
        private val tagViews = listOf(binding.tagView1, binding.tagView2)

        private val tagViewHolders: List<TagLabel> = tagViews.map { TagLabel(it) }

        init {
            // In selection mode a tap toggles the row only if the policy allows it; otherwise it
            // opens the bargains screen for this goods' id and game.
            binding.root.onClick {
                if (selectionEnabled) {
                    if (holderContract.isItemSelectable(position)) {
                        holderContract.setSelected(position, !holderContract.isSelected(position))
                        checkIconUpdater()
                    }
                } else {
                    val context = binding.root.context
                    GoodsBargainsActivity.launch(context.toLaunchable(), data.id, data.game)
                }
            }
        }

        /**
         * A null mode and PACKAGE both hide the icon; every other mode shows its own drawable.
         */
        private fun renderMode(mode: TradeMode?) {
            if (mode == null) {
                binding.modeView.gone()
            } else {
                binding.modeView.show()
                when (mode) {
                    TradeMode.AUTO -> {
                        binding.modeView.setImageDrawable(binding.root.resDrawable(Drawables.ic_mode_auto))
                    }
                    TradeMode.MANUAL -> {
                        binding.modeView.setImageDrawable(binding.root.resDrawable(Drawables.ic_mode_manual))
                    }
                    TradeMode.MANUAL_P2P -> {
                        binding.modeView.setImageDrawable(binding.root.resDrawable(Drawables.ic_mode_manual_p2p))
                    }
                    TradeMode.PACKAGE -> {
                        binding.modeView.gone()
                    }
                }.exhaustive
            }
        }

        /**
         * Shows the mode's label string, or hides the label when mode is null.
         */
        private fun renderLabel(mode: TradeMode?) {
            if (mode == null) {
                binding.label.gone()
            } else {
                binding.label.show()
                binding.label.text = resString(mode.labelResId)
            }
        }

        /**
         * A null or blank remark hides the view; otherwise tapping the remark opens it in full,
         * with its detail, for this asset.
         */
        private fun renderRemark(appId: String, assetId: String, remark: String?, remarkDetail: String?) {
            if (!remark.isNullOrBlank()) {
                binding.remarkText.show()
                binding.remarkText.text = remark
                binding.remarkText.onClick {
                    BargainMessageUtils.showRemark(binding.remarkText.context, appId, assetId, remark, remarkDetail)
                }
            } else {
                binding.remarkText.gone()
            }
        }

        /**
         * The color bar shows only when a color is given. Tags are styled by appId: for "730" the
         * tag color becomes the text color on a shared tag background, for "570" it becomes the
         * background with a shared text color, and any other appId hides both slots. Example: tags
         * [("A", red)] show "A" in the first slot and hide the second, because index 1 is past the
         * list size.
         */
        private fun renderTags(appId: String, tagsAndColorsShort: List<Pair<String, Int>>?, colorBarColor: Int?) {
            if (colorBarColor == null) {
                binding.colorBar.gone()
            } else {
                binding.colorBar.show()
                binding.colorBar.setBackgroundColor(colorBarColor)
            }
            if (!tagsAndColorsShort.isNullOrEmpty()) {
                if (appId == "730") {
                    tagViewHolders.forEachIndexed { index, holder ->
                        val view = holder.view
                        if (index >= tagsAndColorsShort.size) {
                            view.gone()
                        } else {
                            val (text, tagColor) = tagsAndColorsShort[index]
                            if (text.isBlank()) {
                                view.gone()
                            } else {
                                view.show()
                                view.setTextColor(tagColor)
                                view.setBackgroundColor(resColor(Colors.tag_background))
                                holder.bind(text)
                            }
                        }
                    }
                } else if (appId == "570") {
                    tagViewHolders.forEachIndexed { index, holder ->
                        val view = holder.view
                        if (index >= tagsAndColorsShort.size) {
                            view.gone()
                        } else {
                            val (text, tagColor) = tagsAndColorsShort[index]
                            if (text.isBlank()) {
                                view.gone()
                            } else {
                                view.show()
                                view.setBackgroundColor(tagColor)
                                view.setTextColor(resColor(Colors.tag_text))
                                holder.bind(text)
                            }
                        }
                    }
                } else {
                    for (view in tagViews) {
                        view.gone()
                    }
                }
                // Returns so that the fallback below, which hides both slots, runs only for a null
                // or empty tag list.
                return
            }
            for (view in tagViews) {
                view.gone()
            }
        }

        /**
         * Stops if the row is detached. At zero or less time left it reports the order as expired
         * through BargainStateNotifier and draws nothing. Otherwise it draws the countdown from
         * timeLeft converted to milliseconds and schedules itself again through postTick.
         */
        private fun refreshLayout() {
            if (!binding.root.isAttached()) {
                return
            }
            val timeLeft = data.timeLeft
            if (timeLeft <= 0L) {
                BargainStateNotifier.notifyOrderExpired(data.id)
                return
            }
            binding.timeLeftText.text = HighlightTextFormatter.formatCountdown(timeLeft.secondsToMillis())
            binding.root.postTick(refreshRunnable, timeLeft)
        }

        @SuppressLint("SetTextI18n")
        override fun bind2(dataPosition: Int, item: BargainingGoods) {
            data = item
            position = dataPosition
            if (selectionEnabled) {
                binding.checkButton.show()
                checkIconUpdater()
            } else {
                binding.checkButton.gone()
            }
            val goods = item.goods
            binding.goodsIcon.setGoodsImage(goods?.iconUrl, item.appId, item.assetInfo)
            renderTags(item.appId, item.goods?.let { GoodsTag.getSmallCardTags(it.game, it.tags) }, item.goods?.displayColor)

            val modeValue = item.mode
            // Matches the raw mode value against TradeMode.value. An unknown value gives null,
            // which hides both the icon and the label.
            val mode = TradeMode.values().firstOrNull { it.value == modeValue }
            val label = binding.label
            if (mode == null) {
                label.gone()
            } else {
                label.show()
                label.text = resString(mode.labelResId)
            }
            // For the game compared here only the icon is shown; for any other game only the text
            // label is shown.
            if (PersistentConfig.currentGame() == "csgo") {
                renderLabel(null)
                renderMode(mode)
            } else {
                renderMode(null)
                renderLabel(mode)
            }
            binding.goodsName.text = item.goods?.name.orEmpty()
            binding.price.text = item.price
            renderRemark(
                item.appId, item.assetInfo.assetId,
                RemarkManager.getRemark(item.assetInfo.assetId), RemarkManager.getRemarkTag(item.assetInfo.assetId)
            )

            // Counts only offers with time left, and getTopBargain picks the price shown. Example:
            // three live offers show the count text and the top price, one live offer shows that
            // buyer's nickname and price, and none clears both lines.
            val count = item.bargains.count { it.expireTimeLeft() > 0L }
            val bargain = item.getTopBargain()
            when (count) {
                0 -> {
                    binding.bargainInfo.text = ""
                    binding.bargainPrice.text = ""
                }
                1 -> if (bargain == null) {
                    binding.bargainInfo.text = ""
                    binding.bargainPrice.text = ""
                } else {
                    val buyerName = bargain.buyer?.nickname ?: ""
                    binding.bargainInfo.text = resString(Strings.bargain_buyer) + ": " + buyerName
                    binding.bargainPrice.text =
                        resString(Strings.bargain_price) + ": " + formatPrice(bargain.price)
                }
                else -> {
                    binding.bargainInfo.text = itemView.context.getString(Strings.bargain_count, count.toString())
                    binding.bargainPrice.text = if (bargain != null) {
                        itemView.context.getString(Strings.bargain_top_price, formatPrice(bargain.price))
                    } else {
                        ""
                    }
                }
            }
            refreshLayout()
        }
    }

    /**
     * Each holder gets the adapter's selection policy and uses it for the selected and selectable
     * checks.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemBinding.inflate(parent.layoutInflater, parent, false)
        return BargainViewHolder(binding, holderContract)
    }

    /**
     * Every item is selectable while selection mode is on and none is otherwise, whatever its
     * content.
     */
    override fun isItemSelectable(item: Any): Boolean {
        return selectionEnabled
    }

    /**
     * Rebinds all rows so the check icons appear or vanish, switches the secondary search-bar text
     * between cancel and batch, and slides the selection bar in or out. Leaving the mode also
     * clears the adapter's selection.
     */
    fun setSelectionEnabled(value: Boolean) {
        selectionEnabled = value
        adapter.notifyDataSetChanged()
        if (value) {
            viewSearchBar.setIconContent(SearchView.SideIcon.SECONDARY, null, getString(Strings.selection_cancel), 0)
            setSelectedCountInternal(true)
        } else {
            viewSearchBar.setIconContent(SearchView.SideIcon.SECONDARY, null, getString(Strings.selection_batch), 0)
            adapter.deselectAll()
            setSelectedCountInternal(false)
        }
    }

    /**
     * Holds the total from the last load, lowered locally as rows are removed, and starts at -1
     * before any load. Every assignment updates the batch icon: it shows only above one, and
     * otherwise selection mode is left and the icon hidden. Example: a total of 1 hides the icon
     * and closes selection.
     */
    private var selectedCount = -1
        set(value) {
            field = value
            if (value > 1) {
                viewSearchBar.showSideIcon(SearchView.SideIcon.SECONDARY)
            } else {
                setSelectionEnabled(false)
                viewSearchBar.hideSideIcon(SearchView.SideIcon.SECONDARY)
            }
        }

    /**
     * The shown count is the smaller of the adapter's selected count and selectedCount. Example: 3
     * selected of 25 reads "3 / 25", with the 3 highlighted and 1.2 times larger, while 0 selected
     * clears the text and disables reject. With change true the navigation is hidden and the bar
     * slides in; with false the list is rebound, the navigation restored and the bar slid out.
     */
    private fun setSelectedCountInternal(change: Boolean) {
        val total = min(selectedCount, adapter.countSelectedExtras())
        if (change) {
            if (total == 0) {
                selectorViewBinding.countText.text = ""
                selectorViewBinding.rejectButton.isEnabled = false
            } else {
                selectorViewBinding.rejectButton.isEnabled = true
                selectorViewBinding.countText.text = SpannableStringBuilder().apply {
                    appendSpans(
                        total.toString(),
                        arrayOf<CharacterStyle>(ForegroundColorSpan(color(CoreColors.highlight)), RelativeSizeSpan(1.2f))
                    )
                    appendSpan(" / " + selectedCount)
                }
            }
            showBottomNavigation(false)
            ViewSlideAnimator.showWithSlide(viewSelectionBar)
        } else {
            adapter.notifyDataSetChanged()
            showBottomNavigation(true)
            ViewSlideAnimator.hideWithSlide(viewSelectionBar, View.GONE)
        }
    }

    /**
     * Does nothing while the fragment is not shown, so a hidden page never touches the host's
     * navigation. Otherwise it passes show to the host's switchToTab for the selling tab.
     */
    private fun showBottomNavigation(show: Boolean) {
        if (!shown) {
            return
        }
        (hostActivity as? MainActivity)?.switchToTab(MainActivity.Tab.TAB_SELLING, show)
    }

    /**
     * Fades the search bar over the first tenth of a swipe. Example: progress 0.05 gives alpha
     * 0.5, anything above 0.1 gives 0, and a negative progress is capped at alpha 1. It returns
     * early while no view exists.
     */
    override fun onPageProgress(progress: Float) {
        if (view == null) {
            return
        }
        if (progress > 0.1f) {
            viewSearchBar.alpha = 0f
        } else {
            val alpha = 1f - progress / (0.1f)
            viewSearchBar.alpha = minOf(1f, alpha)
        }
    }

    companion object {
        fun createFragment(): BargainsReceivedPendingFragment {
            return BargainsReceivedPendingFragment()
        }
    }

    /**
     * When signed out the minimum reload duration is zero; when signed in, null leaves the base
     * list's default.
     */
    override val reloadMinDurationOverride: Long?
        get() = if (AppFeatureFlags.isLoggedIn()) null else 0L

    /**
     * Reloads the list whenever the refresh center fires for the bargain page.
     */
    private val reloadListener by lazy {
        object : RefreshCenter.Listener() {
            override fun onRefresh() {
                reload()
            }
        }
    }

    /**
     * Binds the search bar with this page's filter set and one transparent secondary icon labelled
     * for batch selection. The icon stays hidden until selectedCount exceeds one.
     */
    override fun initSearchBar() {
        val searchListener = object : SearchListener(this) {
            override fun onSteamAccountSelected(steamAccount: SteamAccountSearchItem) {
                reload()
            }

            override fun onSideIconClicked(which: SearchView.SideIcon) {
                when (which) {
                    SearchView.SideIcon.SECONDARY -> {
                        setSelectionEnabled(!selectionEnabled)
                    }
                    else -> {}
                }
            }

            // Replaces the stored filters with the new ones plus the search text under "search",
            // then reloads. BargainsUpdater compares its results against these same filters.
            override fun onSearch(text: String, filters: Map<String, String>) {
                this@BargainsReceivedPendingFragment.filters.clear()
                this@BargainsReceivedPendingFragment.filters.putAll(filters)
                this@BargainsReceivedPendingFragment.filters["search"] = text
                reload()
            }
        }
        val filterCategory = GameFilters.ListingPage.BARGAINS_RECEIVED
        with(viewSearchBar) {
            val filterInfo = FilterHelper.findFilterWrappersByPage(filterCategory)
            bind(
                searchListener,
                filterInfo,
                listOf(ColorDrawable(Color.TRANSPARENT) to getString(Strings.selection_batch)),
                defaultFilters = filterInfo?.let { FilterHelper.collectDefaultFilters(it.second) }
            )
            hideSideIcon(SearchView.SideIcon.SECONDARY)
        }
        with(viewSearchBar) {
            val observer = viewTreeObserver
            // Once the search bar is laid out, let the parent tabs fragment adjust its toolbar margin.
            observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removes itself on the first pre-draw, through the stored observer while it
                    // is alive or else through the view's current one, so the margin update runs
                    // once. Returning false skips drawing that one frame.
                    if (observer.isAlive) {
                        observer.removeOnPreDrawListener(this)
                    } else {
                        viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    (parentFragment as? BargainManagementFragment)?.updateToolbarMargin()
                    return false
                }
            })
        }
    }

    /**
     * The id of the reject message chosen in the bottom sheet. It is cleared when the reject
     * button is pressed and when the choice is cancelled, and it is sent with the close request.
     */
    private var selectedMessageId: String? = null

    /**
     * Built on first use and reused for every reject; dismissed in onDestroyView.
     */
    private val rejectAlertDialog by lazy {
        AlertDialog.Builder(hostActivity, Styles.reject_dialog)
            .setView(rejectAlertDialogBinding.root)
            .setCancelable(true)
            .create()
    }

    private val rejectAlertDialogBinding by lazy {
        RejectBinding.inflate(LayoutInflater.from(hostActivity), null, false)
    }

    /**
     * Bottom sheet for picking a reject message, driven together with the alert dialog by
     * RejectMessageHelper.
     */
    private val bottomSheetDialog by lazy {
        BottomSheetDialog(hostActivity.launchableContext, Styles.bottom_sheet_dialog).apply {
            setContentView(bottomSheetDialogBinding.root)
        }
    }

    private val bottomSheetDialogBinding by lazy {
        SheetBinding.inflate(LayoutInflater.from(hostActivity), null, false)
    }

    override fun initSelectionBar() {
        super.initSelectionBar()
        viewSelectionBar.updateNavigationBarInsets()
        // Consumes every touch on the bar and reports it as a click.
        viewSelectionBar.setOnTouchListener { view, _ ->
            view.performClick()
            true
        }
        // Select the rows that are mostly visible on screen.
        selectorViewBinding.selectPage.onClick(false) {
            val manager = layoutManager
            val chCount = manager.childCount
            // A row counts when at most 35% of its height is above the list top and its bottom is
            // no more than half its height past the list bottom. Example: a 200 px row with top
            // -80 is skipped, because -80 < -70. Positions at or past the data count and
            // unselectable rows are also skipped.
            val toBeSelected = (0 until chCount).mapNotNull { i ->
                val child = manager.getChildAt(i) ?: return@mapNotNull null
                val position = manager.getPosition(child)
                if (position == RecyclerView.NO_POSITION) {
                    return@mapNotNull null
                }
                if (child.top < -child.height.toDouble() * 0.35) {
                    return@mapNotNull null
                }
                if (child.bottom > viewList.height + child.height.toDouble() * 0.5) {
                    return@mapNotNull null
                }
                if (position < adapter.getDataCount() && adapter.isSelectable(position)) {
                    return@mapNotNull position to true
                }
                return@mapNotNull null
            }
            // Adds all matching rows to the selection in one call, each paired with true.
            adapter.applySelections(toBeSelected)
        }

        selectorViewBinding.cancel.onClick {
            setSelectionEnabled(false)
        }

        // Collects the selected goods and offers the message choice only when all of them support
        // a reject message.
        selectorViewBinding.rejectButton.onClick {
            selectedMessageId = null
            val goods = adapter.selectedItems().filterIsInstance<BargainingGoods>()
            val hasUnsupported = goods.any { !RejectMessageHelper.supportsRejectMessage(it) }
            RejectMessageHelper.showRejectDialog(
                hostActivity, rejectAlertDialog, rejectAlertDialogBinding,
                bottomSheetDialog, bottomSheetDialogBinding,
                goods, !hasUnsupported,
                onRejectSelectMessage = { selectedItem ->
                    selectedMessageId = selectedItem.id
                    bottomSheetDialog.dismiss()
                },
                onRejectCancel = {
                    selectedMessageId = null
                    bottomSheetDialog.dismiss()
                },
                onReject = { confirm, message ->
                    rejectBargains(rejectAlertDialog, goods, confirm, message)
                }
            )
        }
    }

    /**
     * Sends one close request for every bargain of every given goods. A MessageResult shows a
     * toast with its message and marks the button failed, leaving the rows in place. Any other
     * result removes the rows, shows the empty view once no data is left, and lowers selectedCount
     * by the number of goods. Example: rejecting 2 goods out of 10 leaves 8, so batch selection
     * stays on offer.
     */
    private fun rejectBargains(dialog: AlertDialog, goods: List<BargainingGoods>, confirm: Boolean, message: String?) {
        selectorViewBinding.rejectButton.startLoading()
        launchOnUI {
            val result = withIO {
                val bargainIds = goods.flatMap { it.bargains }.map { it.id }
                // The free-text message is sent only when confirm is false; the chosen message id
                // is sent in both cases.
                CloseBargainsRequest(bargainIds, confirm, selectedMessageId, if (confirm) null else message).execute()
            }
            if (result is MessageResult) {
                toastLong(result.message)
                selectorViewBinding.rejectButton.failure()
                return@launchOnUI
            }
            if (result is OkResult<*>) {
                dialog.dismiss()
            }
            for (g in goods) {
                adapter.removeItem(g.uniqueId)
                if (adapter.isDataEmpty()) {
                    viewEmptyView.alpha = 1f
                    viewEmptyView.show()
                    showEmpty()
                }
            }
            selectedCount = selectedCount - goods.size
            setSelectedCountInternal(selectionEnabled)
            selectorViewBinding.rejectButton.success()
        }
    }

    /**
     * While the selection bar is on screen, back leaves selection mode and is consumed; otherwise
     * this returns false.
     */
    override fun onBackPressed(): Boolean {
        if (initialized && binding != null) {
            if (viewSelectionBar.isDisplayed()) {
                setSelectionEnabled(false)
                return true
            }
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides every child of the search bar except the secondary icon, so the batch button is
        // the only part of the bar that can show.
        viewSearchBar.run {
            (0 until childCount).forEach {
                val child = getChildAt(it)
                if (child.id != Ids.search_bar_secondary) {
                    child.gone()
                }
            }
        }
    }

    /**
     * Any change in the adapter's selection refreshes the count text and the reject button.
     */
    override fun onSelectionUpdated(selected: Int, total: Int) {
        setSelectedCountInternal(selectionEnabled)
    }

    /**
     * When signed out it returns the disabled result without a request. When signed in it loads
     * the asked page for the current game, using the stored filters and with global action checks
     * on.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<BargainsResponse> {
        return if (AppFeatureFlags.isLoggedIn()) {
            fetchBargains(startPage, pageSize, PersistentConfig.currentGame(), filters, true)
        } else {
            AppFeatureFlags.disabledResult()
        }
    }

    /**
     * Search filters set by onSearch and read by performRequest and BargainsUpdater.
     */
    private val filters = mutableMapOf<String, String>()

    private suspend fun fetchBargains(
        startPage: Int, pageSize: Int, game: String, filters: Map<String, String>,
        checkGlobalActions: Boolean
    ): ValidatedResult<BargainsResponse> {
        // Also passes the account currently chosen in the search bar.
        return BargainsRequest(
            game, pageSize, startPage, filters = filters,
            checkGlobalActions = checkGlobalActions,
            steamId = viewSearchBar.steamID
        ).execute()
    }

    /**
     * Stores the total before returning the page, so the batch icon and selection mode follow each
     * load.
     */
    override fun parseResponse(result: OkResult<*>) = run {
        selectedCount = (result.data as BargainsResponse).data.total
        // The items of the page and the number of pages.
        (result.data as BargainsResponse).data.let { it.items to it.totalPage }
    }

    /**
     * Keeps rows in step with bargain events without a reload. An accepted bargain or a removed
     * order drops the whole goods row and lowers selectedCount by one. A rejected or canceled
     * bargain removes only that offer, and removes the row only when no offers are left. Every
     * path shows the empty view once no data remains and refreshes the count text.
     */
    private val bargainActionListener by lazy {
        object : BargainStateNotifier.Listener() {
            override fun onAccepted(orderId: String, bargainId: String) {
                adapter.removeItem(orderId)
                selectedCount = selectedCount - 1
                showEmptyViewIfNeeded()
                setSelectedCountInternal(selectionEnabled)
            }

            override fun onRejected(orderId: String, bargainId: String) {
                removeBargain(orderId, bargainId)
                setSelectedCountInternal(selectionEnabled)
            }

            override fun onCanceled(orderId: String, bargainId: String) {
                removeBargain(orderId, bargainId)
                setSelectedCountInternal(selectionEnabled)
            }

            override fun onOrderRemoved(orderId: String) {
                adapter.removeItem(orderId)
                selectedCount = selectedCount - 1
                showEmptyViewIfNeeded()
                setSelectedCountInternal(selectionEnabled)
            }

            /**
             * Finds the goods with this order id, drops the bargain from it and recomputes its
             * summary. A goods left with no bargains is removed; otherwise only its row is
             * rebound. The search stops at the first match.
             */
            fun removeBargain(orderId: String, bargainId: String) {
                for (goods in adapter.items.filterIsInstance<BargainingGoods>()) {
                    if (goods.uniqueId != orderId) {
                        continue
                    }
                    goods.bargains.removeAll { it.id == bargainId }
                    goods.updateSummary()
                    if (goods.bargains.isEmpty()) {
                        selectedCount = selectedCount - 1
                        adapter.removeItem(orderId)
                        showEmptyViewIfNeeded()
                    } else {
                        adapter.notifyUpdated(orderId)
                    }
                    break
                }
            }

            fun showEmptyViewIfNeeded() {
                if (adapter.isDataEmpty()) {
                    viewEmptyView.alpha = 1f
                    viewEmptyView.show()
                    showEmpty()
                }
            }
        }
    }

    /**
     * On a notification, an empty list triggers a full reload. Otherwise only the first page is
     * fetched and merged, and only when the row count differs from the received-bargain count for
     * the current game.
     */
    private val notificationObserver = object : NotificationCenter.Listener() {
        override fun onNotified() {
            if (adapter.isDataEmpty()) {
                reload()
            } else if (adapter.items.size != NotificationCenter.state.receivedBargainCount(PersistentConfig.currentGame)) {
                launchOnUI {
                    reloadReceivedBargains()
                }
            }
        }
    }

    /**
     * Rebinds the first row whose asset id matches, so its remark text is redrawn.
     */
    private val remarkReceiver by lazy {
        object : RemarkManager.Receiver() {
            override fun onRemarkChanged(assetId: String) {
                val goods = adapter.items.filterIsInstance<BargainingGoods>().firstOrNull { it.assetInfo.assetId == assetId }
                goods?.uniqueId?.let { adapter.notifyUpdated(it) }
            }
        }
    }

    /**
     * Fetches the first 60 items and puts them ahead of the old rows whose uniqueId is not among
     * them, so rows from later pages are kept. Example: old rows A, B, C and new rows C, D give C,
     * D, A, B. An empty result leaves the list as it is but still updates the total.
     */
    private suspend fun reloadReceivedBargains() {
        val result = withIO { performRequest(1, 60, false) }
        if (result is OkResult<*>) {
            val data = (result.data as BargainsResponse).data
            selectedCount = data.total
            if (data.items.isNotEmpty()) {
                adapter.replaceAll(data.items + adapter.items.filter { old -> data.items.none { it.uniqueId == (old as BargainingGoods).uniqueId } })
                viewEmptyView.gone()
            }
            setSelectedCountInternal(selectionEnabled)
        }
    }

    /** Its list loads and polls read its view (the search bar, the selection bar): they run in the view's scope, so end with it. */
    override val coroutineScope get() = viewLifecycleOwner.lifecycleScope

    /**
     * Polling task, started by onShown and taken out of the view's queue by onHidden.
     */
    private val updater = BargainsUpdater()

    /**
     * Each registration here is undone in onDestroyView.
     */
    override fun onPostInitialize() {
        RemarkManager.register(remarkReceiver)
        BargainStateNotifier.register(bargainActionListener)
        NotificationCenter.addListener(notificationObserver)
        RefreshCenter.register(reloadListener, RefreshCenter.Page.BARGAIN)
    }

    override fun onDestroyView() {
        BargainStateNotifier.unregister(bargainActionListener)
        NotificationCenter.removeListener(notificationObserver)
        RefreshCenter.unregister(reloadListener)
        RemarkManager.unregister(remarkReceiver)
        bottomSheetDialog.dismiss()
        rejectAlertDialog.dismiss()
        super.onDestroyView()
    }

    /**
     * Each time the page is shown it rebinds the rows, runs one poll at once and refreshes the
     * count text.
     */
    override fun onShown() {
        adapter.notifyDataSetChanged()
        updater.run()
        setSelectedCountInternal(selectionEnabled)
    }

    override fun onHidden() {
        super.onHidden()
        view?.removeCallbacks(updater)
    }

    /**
     * Works only while the fragment is resumed, not finishing and signed in. Each such run
     * launches a first-page fetch and posts itself again, 3 seconds later on Wi-Fi and 7 seconds
     * otherwise. A run that fails these checks does not post again, so polling stops until onShown
     * runs it once more.
     */
    private inner class BargainsUpdater : Runnable {

        override fun run() {
            if (isResumed && !finishing) {
                if (AppFeatureFlags.isLoggedIn()) {
                    launchOnUI {
                        val game = PersistentConfig.currentGame()
                        // Inside this class filters means the runner's own map, so these lines
                        // copy the fragment's filters into a snapshot that is compared after the
                        // fetch.
                        filters.clear()
                        filters.putAll(this@BargainsReceivedPendingFragment.filters)
                        val result = withIO { fetchBargains(1, 60, game, filters, false) }
                        val ok = result as? OkResult<*> ?: return@launchOnUI
                        // Drop the result if the search filters or the game changed while loading.
                        if (filters == this@BargainsReceivedPendingFragment.filters && game == PersistentConfig.currentGame()) {
                            val items = (ok.data as BargainsResponse).data.items
                            selectedCount = (ok.data as BargainsResponse).data.total
                            // A non-empty result replaces the list. An empty one reloads through
                            // the base list unless the empty view is already showing.
                            if (items.isNotEmpty()) {
                                adapter.replaceAll(items, true)
                                viewEmptyView.gone()
                            } else if (!viewEmptyView.isDisplayed()) {
                                reload()
                            }
                            setSelectedCountInternal(selectionEnabled)
                        }
                    }
                    // Removing first leaves a single pending post even when run is called again
                    // while one is queued.
                    view?.removeCallbacks(this)
                    view?.postDelayed(this, if (Connectivity.isWifiConnected(context)) 3_000L else 7_000L)
                }
            }
        }

        /**
         * Snapshot of the fragment's filters taken at the start of each run; inside this class it
         * hides the fragment property of the same name.
         */
        val filters = mutableMapOf<String, String>()

    }

    /**
     * A failed load resets the total to -1, which hides the batch icon and leaves selection mode,
     * before the base class handles the failure.
     */
    override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
        selectedCount = -1
        setSelectedCountInternal(selectionEnabled)
        return super.onLoadFailure(messageResult)
    }
}

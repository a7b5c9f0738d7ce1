/*
 * Shows a paged list of the bargains the user has sent, with a search bar, filters and a game
 * switcher, and keeps that list current by polling. The updater runnable fetches the first page on
 * a 3 or 7 second cycle while the fragment is resumed and the user is logged in. It merges the
 * results into the adapter and is restarted by lifecycle callbacks and NotificationCenter
 * notifications. Each row's ViewHolder runs its own refresher, which chooses a pay, cancel,
 * waiting or plain-state display from the bargain's state and remaining times. Cancel and pay
 * actions wait at least five seconds, update the bound Bargain in place, and redraw it.
 */
package com.netease.buff.bargain.ui

import app.account.AccountManager
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.bargain.ui.BargainActionCallback
import listener.DebouncedClickListener
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.model.bargains.Bargain
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.model.SteamAccountSearchItem
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.view.SwitchGamePopupView
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView
import com.netease.buff.userCenter.network.response.BargainsSentResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable
import net.Connectivity
import origin.OriginPage as DetailSource
import extensions.appendSpanned
import extensions.asyncInView
import extensions.asyncTask
import extensions.ellipsize
import extensions.formatString
import extensions.getColorCompat
import extensions.getFormattedString
import util.getString
import extensions.hide
import extensions.isAttached
import extensions.isShowing
import util.launchInView
import extensions.launchTask
import extensions.postAfter
import extensions.shake
import extensions.show
import extensions.toCountdownTime
import utils.toast
import extensions.withIOContext
import extensions.formatPrice
import app.game.GameConfig
import common.AppInstallChecker
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper
import ui.dialog.HighlightTextFormatter
import kotlinx.coroutines.CoroutineScope
import notification.NotificationCenter
import com.netease.buff.notification.view.setBargainToPayNotify
import com.netease.buff.notification.view.setFilterOtherGames
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import app.pay.PayUtils
import app.userCenter.request.BargainsSentRequest
import app.bargain.request.CancelBargainRequest
import com.netease.buff.R
import app.endpoints.OkResult
import app.listing.router.BargainRouter

/**
 * Displays bargains sent by the user.
 * */
@Keep
class RequestedBargainsFragment: ListFragment() {

    /**
     * Read from the "_arg" fragment argument. The !! makes a missing or wrongly typed argument
     * throw on first access, and the lazy toolbar, pager and game-switcher flags below all trigger
     * that access.
     */
    private val args by lazy {
        (requireArguments().getSerializable("_arg") as? BargainRouter.RequestedBargainsArgs)!!
    }

    override val titleTextResId = R.string.market_requested_bargains
    /**
     * Both ended texts are chosen once, when the fragment is constructed, from the gift feature
     * switch.
     */
    override var endedTextResId = if (PersistentConfig.appConfig().featureSwitches.giftEnabled) R.string.bargain_gift_ended else R.string.common_ended
    override val emptyTextResId = R.string.market_requested_bargains_empty
    override val endedFilteredTextResId = if (PersistentConfig.appConfig().featureSwitches.giftEnabled) R.string.bargain_gift_ended else R.string.common_ended
    override val style = ListFragment.ListStyle.LIST
    override val hasToolbar by lazy { args.singlePage }
    /**
     * A single-page fragment has its own toolbar and game switcher; otherwise it sits in a pager
     * and has neither.
     */
    override val inPager by lazy { !args.singlePage }
    override val showGameSwitcher by lazy { args.singlePage }
    override val gameSwitcherType = SwitchGamePopupView.GameSwitcherType.MY_BARGAINS
    override val monitorGameSwitch = true
    override val hasSearchBar = true
    /**
     * The updater polls exactly this many items from page 1, so only bargains within the first
     * page can be merged in by polling.
     */
    override val basePageSize = 24

    /**
     * Holds the current filters plus the search text under the "search" key. Every request reads
     * this map, and the updater snapshots it to detect edits made while a poll is in flight.
     */
    private val searchFilters = mutableMapOf<String, String>()

    // Polls the first page while the list is visible and merges state changes into the adapter
    val updater: Runnable = Runnable {
        // When any condition fails, nothing is rescheduled and the polling chain stops until
        // onShown, onPostInitialize or a notification runs the updater again.
        if (isResumed && !finishing && AccountManager.isLoggedIn()) {
            launchOnUI {
                val game = PersistentConfig.currentGame

                // A copy is taken so the comparison after the request can tell whether onSearch
                // replaced the filters in the meantime.
                val filters = searchFilters.toMap()
                val result = asyncTask {
                    performRequestImpl(1, basePageSize, game, filters)
                }.await()
                if (result is OkResult) {
                    val newList = result.data.page.items
                    // A result is dropped when the filters or the game changed during the request,
                    // because it would belong to an earlier query.
                    if (filters == searchFilters && game == PersistentConfig.currentGame) {
                        if (newList.isNotEmpty()) {
                            // The fresh first page is placed ahead of the current items. The
                            // lambda compares bargains only by state, so for example a PENDING to
                            // PAYING change counts as a difference.
                            adapter.replaceAll(newList + adapter.items, false) { old, new -> (old as Bargain).state != (new as Bargain).state }
                        } else {
                            // An empty first page triggers a full reload, but only if the empty
                            // view is not already shown, so an already empty list is not reloaded
                            // on every poll.
                            if (!viewEmptyView.isShowing()) {
                                reload()
                            }
                        }

                        // Notification counts are refreshed only after a successful poll whose
                        // query is still current.
                        NotificationCenter.refresh()
                    }
                }
            }

            // Removing before posting keeps at most one pending updater, however many callers
            // invoke run(). Scheduling happens immediately rather than after the request, so a
            // slow request can overlap the next poll.
            view?.removeCallbacks(updater)
            view?.postDelayed(updater, if (Connectivity.isWifiConnected(context)) 3000L else 7000L)
        }
    }
    /**
     * Registered in onPostInitialize and removed in onDestroyView.
     */
    private val notificationReceiver = object: NotificationCenter.Listener() {
        override fun onNotified() {
            // Count changes (bargains, sales) trigger an immediate poll, which also restarts the timer.
            updater.run()
        }
    }

    override fun onBackPressed() = false

    override fun initSearchBar() {
        // Filters are cleared whenever the search bar is initialized, so a recreated view does not
        // reuse the previous query's filters.
        searchFilters.clear()

        val filterType = GameFilters.ListingPage.BARGAINS_REQUESTED

        viewSearchBar.bind(object : SearchListener(this) {
            override fun onSearch(text: String, filters: Map<String, String>) {
                // Each search replaces the whole filter set. The text is always stored under
                // "search", even when it is empty.
                searchFilters.clear()
                searchFilters.putAll(filters)

                searchFilters["search"] = text
                reload()
            }

            // The chosen account is not stored here; performRequestImpl reads
            // viewSearchBar.steamID when the request is made.
            override fun onSteamAccountSelected(steamAccount: SteamAccountSearchItem) {
                reload()
            }

        }, FilterHelper.findFilterWrappersByPage(filterType), preset = FilterHelper.getPreset(filterType))
    }

    override val listDividerMargin: Int = 0

    override fun onDestroyView() {
        // The listener is removed before the view goes away, so a later notification cannot start
        // the updater for a destroyed view.
        NotificationCenter.removeListener(notificationReceiver)
        super.onDestroyView()
    }

    override fun onHidden() {
        // Only pending polls are cancelled. An in-flight poll still merges its result, but it does
        // not reschedule, because scheduling already happened when it started.
        view?.removeCallbacks(updater)
    }

    override fun onPostInitialize() {
        // Starts the polling chain with an immediate request.
        updater.run()

        NotificationCenter.addListener(notificationReceiver)

        // The other-game and to-pay indicators are enabled only in single-page mode, where the
        // game switcher is shown.
        if (args.singlePage) {
            viewGameNotificationNewIndicatorView.apply {
                setFilterOtherGames(true)
                setBargainToPayNotify(true)
            }
        }
    }

    override fun onShown() {
        // Rebinding every row restarts each row's refresher, so countdowns that went stale while
        // hidden are redrawn.
        adapter.notifyDataSetChanged()
        updater.run()
    }

    /**
     * Ids of bargains whose cancel request is in flight. All holders share this set, so a row
     * rebound mid-cancel still shows loading.
     */
    private val cancelingBargains: MutableSet<String> = mutableSetOf()
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): ViewHolder {
        // The fragment itself is passed as the ActivityLaunchable used by the pay flow.
        return ViewHolder(GoodsItemFullWidthWithHeaderView(parent.context), cancelingBargains, coroutineScope, activity, this)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<BargainsSentResponse> {
        val game = PersistentConfig.currentGame
        // The live map is passed, not a copy; the force flag is not used.
        val filters = searchFilters
        return performRequestImpl(startPage, pageSize, game, filters)
    }

    private suspend fun performRequestImpl(startPage: Int, pageSize: Int, game: String, filters: Map<String, String>): ValidatedResult<BargainsSentResponse> {
        // The Steam account filter is read from the search bar at request time.
        return BargainsSentRequest(game, startPage, pageSize, filters, steamId = viewSearchBar.steamID).fetch()
    }

    /**
     * Binds one Bargain row. Because bargain is reassigned on every render, asynchronous work
     * compares its saved id with bargain.id before touching the row.
     */
    class ViewHolder(val containerView: GoodsItemFullWidthWithHeaderView, private val cancelingBargains: MutableSet<String>, private val scope: CoroutineScope, private val activity: BuffActivity,
                     private val launcher: ActivityLaunchable) : RecyclerView.ViewHolder(containerView), PagingItemBinder<Bargain> {

        /**
         * Set in render. The click listeners and the refresher read it, so none of them may run
         * before the first render.
         */
        lateinit var bargain: Bargain

        private val cancelListener = object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                // The dialog cannot be dismissed without a choice. The message shows the bargain's
                // formatted price, and the positive button cancels the bargain bound when it is
                // pressed.
                DialogBuilderHelper.create(containerView.context).message(getFormattedString(R.string.bargain_confirm_cancel_message, formatPrice(bargain.price)))
                    .positiveButton(R.string.bargain_cancel_proposal) { _, _ ->
                        cancelBargain(bargain.id)
                    }.negativeButton(R.string.bargain_continue_pay, null).cancelable(false).show()
            }
        }

        private fun cancelBargain(bargainID: String) {
            containerView.launchInView {
                // The id is marked as canceling first, so a refresher run during the request keeps
                // the button in its loading state.
                cancelingBargains.add(bargainID)
                val confirmButton = containerView.assetView.actionButton
                confirmButton.loading()

                // Keeps the loading state visible for at least this long
                val minimumDelay = DelayHelper.Delay(5000)

                // The request starts before the minimum delay is awaited, so the total wait is the
                // longer of the request time and five seconds.
                val req = containerView.asyncInView {
                    CancelBargainRequest(bargainID).fetch()
                }
                val result = req.await()

                minimumDelay.await()
                // The id is cleared before the rebind check, so the set is emptied even when the
                // row now shows another bargain.
                cancelingBargains.remove(bargainID)
                // The wallet summary is refreshed whatever the outcome.
                WalletSummaryResponse.refresh(scope)

                // The row was rebound to another bargain during the request, so its button and
                // state must not be changed.
                if (bargainID != bargain.id) return@launchInView

                when (result) {
                    is MessageResult -> {
                        containerView.toast(result.message)
                        confirmButton.failure()
                    }
                    is OkResult -> {
                        // The bound Bargain is changed in place instead of refetched. The
                        // refresher then takes its non-pending branch and hides the button.
                        bargain.state = Bargain.Status.CANCELED.value
                        bargain.stateText = getString(R.string.common_canceled)

                        refresher.run()
                    }
                }
            }
        }

        /**
         * Set when a payment starts and cleared by the final lambda given to launchBargainPay.
         * While it equals the shown bargain's id, the refresher does not reset the button, so its
         * loading state survives redraws.
         */
        private var lastBoundBargainId: String? = null
        private val payListener = object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                // The bargain is captured at click time, so the callbacks below keep referring to
                // it even if the row is rebound.
                val bargain = bargain

                val actionButton = containerView.assetView.actionButton

                // WeChat app and web payments need the WeChat package installed. Without it, the
                // button shakes, a long toast explains why, and the payment does not start.
                if (arrayOf(PayMethodType.WECHAT_APP, PayMethodType.WECHAT_WEB).map { it.value }.contains(bargain.payMethod)) {
                    val pm = activity.packageManager

                    if (!AppInstallChecker.isInstalled("com.tencent.mm", pm)) {
                        actionButton.shake()
                        activity.toastLong(getString(R.string.bargain_cannot_use_wechat_hint))
                        return
                    }
                }

                // The game comes from the goods, then from a name found by the asset's appId, and
                // finally from the current game.
                val game = bargain.goods?.game ?: (GameConfig.findGameName(bargain.assetInfo.appId) ?: PersistentConfig.currentGame)

                actionButton.loading()
                lastBoundBargainId = bargain.id
                PayUtils.launchBargainPay(
                    scope, activity, launcher, bargain.price, bargain.sellOrderId, game,
                    null, actionButton, object: BargainActionCallback {
                    override fun onSuccess() {
                        // Refetches the captured bargain. updateBargain ignores the result if the
                        // row has since been rebound.
                        updateBargain(bargain.id, game)
                    }
                }, bargain, activity,
                    {
                        lastBoundBargainId = null
                    }
                )
            }
        }

        private val defaultButtonText = getString(R.string.bargain_continue_steam)

        /**
         * Measured once, with the button's paint: the default text width plus horizontal padding.
         * For example, 80 px of text with 16 px padding on each side gives 112.
         */
        private val minStateWidth by lazy {
            containerView.assetView.actionButton.let {
                (it.paint.measureText(defaultButtonText) + it.paddingStart + it.paddingEnd).toInt()
            }
        }
        /**
         * Aligned mode gives the state view at least the button's width and centers the text.
         * Unaligned mode drops the minimum and right-aligns the text.
         */
        private fun setStateAlign(align: Boolean) {
            containerView.assetView.stateView.apply {
                if (align) {
                    minWidth = minStateWidth
                    gravity = Gravity.CENTER
                } else {
                    minWidth = 0
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }
            }
        }

        // Redraws the action button and state, and reschedules itself while a countdown is running
        private val refresher: Runnable = Runnable {
            containerView.apply {
                // Detached rows are not drawn and not rescheduled. render posts the refresher
                // again after each rebind.
                if (isAttached()) {
                    val confirmButton = assetView.actionButton
                    // A paying bargain shows the pay button and a countdown until its pay time
                    // runs out, then shows only its state text.
                    if (bargain.state == Bargain.Status.PAYING.value) {
                        confirmButton.show()

                        val payRemaining = bargain.payTimeLeft()
                        if (payRemaining <= 0) {
                            confirmButton.hide()
                            setStateAlign(false)
                            // The color comes from the Status entry whose value matches the state,
                            // with text_on_light as the fallback for unknown states. The text is
                            // cut by ellipsize(12) and kept to one line.
                            assetView.setState(bargain.stateText.ellipsize(12), getColorCompat(Bargain.Status.values().firstOrNull {
                                it.value == bargain.state
                            }?.colorResId ?: R.color.text_on_light), maxLines = 1)
                        } else {
                            confirmButton.show()
                            // The button is reset only when no payment for this bargain is in
                            // progress.
                            if (lastBoundBargainId != bargain.id) {
                                confirmButton.reset()
                            }
                            confirmButton.text = this@ViewHolder.getString(R.string.bargain_pay)
                            confirmButton.setOnClickListener(payListener)
                            setStateAlign(true)
                            assetView.setState(SpannableStringBuilder().apply {
                                appendSpanned(HighlightTextFormatter.formatCountdown(toCountdownTime(payRemaining)), StyleSpan(Typeface.BOLD))
                            }, getColorCompat(R.color.text_on_light))
                            // The next redraw is posted with the remaining pay time, which leads
                            // to the expired branch above.
                            postAfter(refresher, payRemaining)
                        }
                    } else if (bargain.state != Bargain.Status.PENDING.value) {
                        confirmButton.hide()
                        setStateAlign(false)
                        assetView.setState(bargain.stateText.ellipsize(12), getColorCompat(Bargain.Status.values().firstOrNull {
                            it.value == bargain.state
                        }?.colorResId ?: R.color.text_on_light), maxLines = 1)
                    } else {
                        // A pending bargain whose expiry time has passed is shown as expired, even
                        // though its stored state is still PENDING.
                        val waitRemaining = bargain.expireTimeLeft()

                        if (waitRemaining <= 0) {
                            confirmButton.hide()
                            setStateAlign(false)
                            assetView.setState(this@ViewHolder.getString(R.string.market_state_expired), getColorCompat(Bargain.Status.EXPIRED.colorResId))
                        } else {
                            // While this cancel wait is positive, a disabled button counts down
                            // until cancelling becomes possible. After that, the enabled cancel
                            // button counts down to expiry. For example, with 600 left to expiry
                            // and 120 of wait, the row waits 120 and then counts down the
                            // remaining 480.
                            val payRemaining = bargain.cancelWaitTimeLeft()

                            if (payRemaining <= 0) {
                                confirmButton.show()
                                // Keeps the spinner for a cancel that started before this row was
                                // redrawn or rebound.
                                if (cancelingBargains.contains(bargain.id)) {
                                    confirmButton.loading()
                                } else {
                                    confirmButton.reset()
                                }
                                confirmButton.text = this@ViewHolder.getString(R.string.bargain_continue_steam)
                                confirmButton.setOnClickListener(cancelListener)
                                setStateAlign(true)
                                assetView.setState(SpannableStringBuilder().apply {
                                    appendSpanned(HighlightTextFormatter.formatCountdown(toCountdownTime(waitRemaining)), StyleSpan(Typeface.BOLD))
                                }, getColorCompat(R.color.text_on_light))
                                postAfter(refresher, waitRemaining)
                            } else {
                                confirmButton.text = this@ViewHolder.getString(R.string.bargain_continue_steam)
                                confirmButton.show()
                                confirmButton.isEnabled = false
                                confirmButton.isClickable = false
                                setStateAlign(true)
                                assetView.setState(SpannableStringBuilder().apply {
                                    appendSpanned(HighlightTextFormatter.formatCountdown(toCountdownTime(payRemaining)), StyleSpan(Typeface.BOLD))
                                    appendSpanned(this@ViewHolder.getString(R.string.bargain_countdown_pay), RelativeSizeSpan(0.75f))
                                }, getColorCompat(R.color.text_on_light))
                                postAfter(refresher, payRemaining)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Fills every part of the row from the item, then schedules the refresher to draw the
         * action button and state.
         */
        override fun render(dataPosition: Int, item: Bargain) {
            bargain = item
            containerView.setHeaderText(getString(R.string.bargain_seller) + ": " + item.seller?.nickname)
            containerView.setHeader(item.createdAtSeconds)
            val assetView = containerView.assetView
            assetView.setIcon(item.goods?.iconUrl, item.assetInfo.appId, item.assetInfo)
            assetView.setTags(item.assetInfo.appId, item.goods?.tags, item.goods?.goodsInfo)
            assetView.setName(item.goods?.name ?: "")
            assetView.setPrice(item.originalPrice, assetView.getColorCompat(R.color.price_highlight))
            assetView.setGoods(item.goods, item.assetInfo, showDetails = false)

            // The seller's remark takes precedence over the buyer's
            val remark = if (!item.sellerRemark.isNullOrBlank()) {
                assetView.formatString(R.string.bargain_seller_remark, item.sellerRemark.toString())
            } else if (!item.buyerRemark.isNullOrBlank()) {
                assetView.formatString(R.string.bargain_buyer_remark, item.buyerRemark.toString())
            } else {
                null
            }
            // The avatar follows the same precedence: the seller's when a seller remark exists,
            // otherwise the buyer's, even when the buyer left no remark.
            val remarkUser = if (!item.sellerRemark.isNullOrBlank()) item.seller else item.buyer
            assetView.setRemark(remark, remarkUser?.avatar, remarkUser?.avatarDecoration)

            // Ordinary items open details without a sell order. Items flagged isMelnoTec or
            // isPackageItem pass the sell order id and the package flags, which are always true in
            // that branch.
            if (!item.isMelnoTec && !item.isPackageItem) {
                containerView.setAsset(
                    item.assetInfo, clickable = true, source = DetailSource.BUYING_HISTORY,
                    items = listOf(
                        GoodsDetailItem(
                            item.goodsId, item.assetInfo.copy(), DetailSource.BUYING_HISTORY,
                            goods = item.goods?.copy()
                        )
                    )
                )
            } else {
                containerView.setAsset(
                    item.assetInfo, sellOrderId = item.sellOrderId, clickable = true, source = DetailSource.BUYING_HISTORY,
                    items = listOf(
                        GoodsDetailItem(
                            item.goodsId, item.assetInfo.copy(), DetailSource.BUYING_HISTORY,
                            sellOrderId = item.sellOrderId,
                            isPackage = item.isMelnoTec || item.isPackageItem,
                            showPackage = item.isMelnoTec || item.isPackageItem,
                            goods = item.goods?.copy()
                        )
                    )
                )
            }
            // A row is bound before the list attaches it, and the refresher draws attached rows
            // only: posted, it runs once the row is attached.
            containerView.removeCallbacks(refresher)
            containerView.post(refresher)
        }

        /**
         * Rechecks a single bargain after a successful payment and redraws the row with the
         * bargain's new state.
         */
        private fun updateBargain(bargainID: String, game: String) {
            // Runs in the fragment's scope, not the view's, so it can finish after the row
            // detaches; the id check below guards the redraw.
            scope.launchTask {
                val confirmButton = containerView.assetView.actionButton

                // Keeps the loading state visible for at least this long
                val minimumDelay = DelayHelper.Delay(5000)

                val result = withIOContext {
                    // Asks for page 1 with size 1 and no filters, selecting the bargain by id
                    // within the given game.
                    BargainsSentRequest(game, 1, 1, emptyMap(), id = bargainID).fetch()
                }

                minimumDelay.await()
                if (bargainID != bargain.id) return@launchTask
                when (result) {
                    is MessageResult -> {
                        containerView.toast(result.message)
                        confirmButton.failure()
                    }
                    is OkResult -> {
                        val list = result.data.page.items
                        // Anything other than exactly one match counts as a failure.
                        if (list.size != 1) {
                            confirmButton.failure()
                            return@launchTask
                        }

                        confirmButton.success()
                        // Only state and stateText are copied onto the bound bargain, and the
                        // refresher then redraws from them.
                        bargain.state = list[0].state
                        bargain.stateText = list[0].stateText

                        refresher.run()
                    }
                }
            }
        }
    }
}

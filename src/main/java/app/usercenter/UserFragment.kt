/*
 * Renders the user-center page: a header with avatar, nickname and plus-membership state, three
 * stat cells (wallet, points, bookmarks), and a grid of entry groups built from the app config
 * below the header divider. onCreateView inflates the binding, and onLazyInit fills the header
 * from cached data, wires the click handlers and starts collectors. The combined
 * realNameState/lotteryState flow rebuilds the entry grid, the booster status flow swaps the
 * accelerator icon, and cs2InspectState re-runs updateUser. Each onShown calls refreshAll, whose
 * requests write back into cached responses and the state flows, which then redraw the page. The
 * grid waits for a laid-out container because each cell's width is derived from the container
 * width.
 */
package app.usercenter

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.doOnNextLayout
import boost.BoostStatus
import booster.BoosterService
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.OkResult
import ui.dialog.AppInfo
import app.banner.UserPageBannerView
import com.netease.buff.account.model.User
import com.netease.buff.core.BaseFragment2
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.UserCenterEntry
import com.netease.buff.core.model.config.UserCenterGroup
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.theme.ThemeManager
import com.netease.buff.theme.ThemeState
import com.netease.buff.userCenter.network.response.BookmarkSummaryResponse
import com.netease.buff.userCenter.network.response.PointsResponse
import com.netease.buff.userCenter.network.response.RealNameResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import com.netease.buff.userCenter.network.response.WalletSummaryV2Response
import com.netease.buff.userCenter.settings.SettingsActivity
import app.userinfo.config.AccountConfigStore
import app.userinfo.config.UserInfoConfigStore
import app.binding.LabelItemBinding
import app.binding.UserCenterBinding
import extensions.appendSpan
import extensions.applyGrayscale
import extensions.asyncOnWorkers
import util.colorOf
import utils.dimension
import extensions.dp
import extensions.exhaustive
import extensions.gone
import extensions.launchOnMain
import extensions.loadImage
import extensions.onClick
import extensions.removeGrayscale
import extensions.resolveColor
import extensions.resolveDimen
import extensions.visible
import extensions.waitUntilShown
import extensions.withWorkers
import extensions.formatPrice
import fragments.BackPressHandler

import android.content.BroadcastReceiver
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.BaseActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import level.UserLevel
import app.listing.router.LoginNavigator
import navigation.QrScanNavigator
import notification.NotificationCenter
import app.userCenter.request.BookmarkSummaryRequest
import app.userCenter.request.RealNameRequest
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.account.network.UserInfoRequest
import com.netease.buff.R
import features.AppFeatureFlags
import span.DrawableSpan as EntryIcon
import statusbar.StatusBarHelper

/**
 * Fragment behind the user-center tab; binding is created in onCreateView and must exist before
 * onLazyInit, the loaders or any rebuild touch it.
 */
class UserFragment : BaseFragment2(), BackPressHandler {

    companion object {

        fun newInstance(): UserFragment {
            return UserFragment()
        }
    }

    /**
     * Binding of the STEAM_ACCELERATOR cell from the latest bindEntryView call; refreshEntryIcon
     * updates only this view, and onDestroyView clears it so no binding outlives its view
     * hierarchy.
     */
    private var pendingEntryView: LabelItemBinding? = null
    /**
     * Registered in onViewCreated to re-run updateUser on a game switch, and unregistered through
     * LocalBroadcastManager in onDestroyView.
     */
    private var gameSwitchReceiver: BroadcastReceiver? = null
    /**
     * One banner per fragment instance; rebuildEntries removes it with the other rebuilt children,
     * then reloads it and inserts it again.
     */
    val bannerView: UserPageBannerView by lazy { UserPageBannerView(buffActivity) }
    private lateinit var binding: UserCenterBinding

    /**
     * True means the user is not yet verified, so the BIND_REAL_IDENTITY entry is kept; it starts
     * false, which hides that entry until loadRealName answers.
     */
    private val realNameState = MutableStateFlow(false)
    /**
     * Set from the user meta in updateUserAsync; while false, the lottery entry is removed from
     * the last group.
     */
    private val lotteryState = MutableStateFlow(false)
    /**
     * Seeded from the login state when the fragment is constructed; its value is read at each
     * rebuild, and its collector in onLazyInit calls updateUser.
     */
    private val cs2InspectState = MutableStateFlow(AppFeatureFlags.isLoggedIn())

    /**
     * Fallback entries that rebuildEntries inserts into config groups that lack them; they are
     * lazy because resources and getString need an attached fragment.
     */
    val contractEntry by lazy {
        UserCenterEntry(Entry.Type.CONTRACT_LIST.value, "https://static.example/market/file/5f3cd27596dee435b8bf1fd0xtRz8M2B02", resources.getString(R.string.trade_up_contract))
    }
    val inspectEntry by lazy {
        // The "NEW" tag is shown only while PersistentConfig.hasUserCenterBadge returns false for
        // experiment "inspect_cs2" (see bindEntryView).
        UserCenterEntry(Entry.Type.INSPECTION_CS2.value, "https://files.example/file/6479aecdf4256447c94d9c66wN9GC7NQ04", getString(R.string.trade_up_contract_half_automatic), tag = "NEW", experiment = "inspect_cs2")
    }
    val lotteryEntry by lazy {
        UserCenterEntry(Entry.Type.LOTTERY.value, "https://files.example/file/6481a15230422a1ad6dc5118R7pS6BBC04", resources.getString(R.string.user_lottery))
    }
    val customerServiceEntry by lazy {
        UserCenterEntry(Entry.Type.QI_YU_CUSTOMER_SERVICE.value, "https://files.example/file/64fee4099c4f30f548fe4e62XWTziY0S05", getString(R.string.qi_yu_customer_service))
    }


    /**
     * The non-null assertion throws if a drawable cannot be loaded; each icon is attached to a
     * one-space placeholder in the stat-cell texts.
     */
    val walletIcon by lazy { EntryIcon(ResourcesCompat.getDrawable(resources, R.drawable.ic_user_wallet, null)!!) }
    val plusIcon by lazy { EntryIcon(ResourcesCompat.getDrawable(resources, R.drawable.userpage_plus_icon, null)!!) }
    val crownIcon by lazy { EntryIcon(ResourcesCompat.getDrawable(resources, R.drawable.ic_user_bookmark, null)!!) }
    /**
     * Enlarges the leading number of each stat cell to 1.2 times the base text size.
     */
    val bigSizeSpan by lazy { RelativeSizeSpan(1.2f) }

    /**
     * Builds a two-line cell: an enlarged count, or an em dash when the count is null, then an
     * icon and a label; for example, 7 becomes "7", a newline, then the bookmark icon and label.
     */
    private fun bindBookmarkCount(bookmarkCount: Int?) {
        val builder = SpannableStringBuilder()
        if (bookmarkCount != null) {
            builder.appendSpan(bookmarkCount.toString(), bigSizeSpan)
        } else {
            builder.appendSpan(emptyValueText, bigSizeSpan)
        }
        builder.appendSpan("\n")
        // The span covers the single space, so that character is drawn as the icon.
        builder.appendSpan(" ", crownIcon)
        builder.appendSpan(" ")
        builder.appendSpan(getString(R.string.user_page_bookmark))
        binding.bookmarks.text = builder
    }

    /**
     * Same layout as bindBookmarkCount but uses plusIcon and the entry_fans label; null data or
     * null points shows the em dash.
     */
    private fun bindPoints(pointsData: PointsResponse.Data?) {
        val userIcon = plusIcon
        val point = pointsData?.points
        val builder = SpannableStringBuilder()
        if (point != null) {
            builder.appendSpan(point.toString(), bigSizeSpan)
        } else {
            builder.appendSpan(emptyValueText, bigSizeSpan)
        }
        builder.appendSpan("\n")
        builder.appendSpan(" ", userIcon)
        builder.appendSpan(" ")
        builder.appendSpan(getString(R.string.entry_fans))
        binding.pointsView.text = builder
    }

    /**
     * The fetch runs on workers and the result is applied on the UI side; when logged out the job
     * ends without touching realNameState, so the previous value stays.
     */
    fun loadRealName(): Job {
        return launchOnUI {
            if (!AppFeatureFlags.isLoggedIn()) {
                return@launchOnUI
            }
            when (val response = withWorkers { RealNameRequest().fetch() }) {
                is OkResult<RealNameResponse> -> {
                    // Inverted on purpose: an unverified user gets true, which keeps the
                    // real-identity entry in the grid.
                    realNameState.value = !response.data.data.verified
                }
                is MessageResult<*> -> {
                    // A message (error) result hides the identity entry rather than keeping the
                    // last value.
                    realNameState.value = false
                }
            }
        }
    }

    /**
     * Runs on workers and only hops to main to bind; logged out, the cell shows the em dash.
     */
    fun loadBookmarks(): Job {
        return launchOnWorkers {
            if (!AppFeatureFlags.isLoggedIn()) {
                launchOnMain { bindBookmarkCount(null) }
                return@launchOnWorkers
            }
            // The fetch's return value is ignored; the count shown is read from
            // BookmarkSummaryResponse.cached after the call.
            BookmarkSummaryRequest().fetch()
            launchOnMain { bindBookmarkCount(BookmarkSummaryResponse.cached?.count) }
        }
    }

    /**
     * Logged out, nothing is fetched and the cell keeps whatever text it already has.
     */
    fun loadPoints() {
        if (AppFeatureFlags.isLoggedIn()) {
            // 网络全部请求
            PointsResponse.load {
                // 网络请求全部成功后，检查一下当前页面是否还存活，以确定是否要更新UI
                if (!finishing) {
                    // The finishing check skips binding once the host is going away, since the
                    // callback can arrive after the view is gone.
                    bindPoints(it)
                }
            }
        }
    }

    /**
     * The callback ignores both arguments and re-reads the cached summary through updateWallet;
     * logged out, nothing is fetched.
     */
    fun loadWallet() {
        if (AppFeatureFlags.isLoggedIn()) {
            // 网络全部请求
            WalletSummaryResponse.syncCompat(coroutineScope) { _, _ ->
                // 网络请求全部成功后，检查一下当前页面是否还存活，以确定是否要更新UI
                if (!finishing) {
                    updateWallet()
                }
            }
        }
    }

    /**
     * Both switches need a logged-in user; logged out, these entries are removed or never
     * inserted.
     */
    private fun shouldShowCS2Inspect(allowCS2Inspect: Boolean): Boolean {
        return AppFeatureFlags.isLoggedIn() && allowCS2Inspect
    }

    private fun shouldShowLottery(allowLottery: Boolean): Boolean {
        return AppFeatureFlags.isLoggedIn() && allowLottery
    }

    /**
     * Unlike the other two, this is true whenever the user is logged out; the only call in this
     * file passes true, so the contract entry is always kept or inserted.
     */
    private fun shouldShowBrameDorContract(allowCSGOBrameDor: Boolean): Boolean {
        return !AppFeatureFlags.isLoggedIn() || allowCSGOBrameDor
    }

    /**
     * Cell width comes from the container width, so with a zero width or height (not laid out yet)
     * the rebuild waits for the next layout pass; otherwise it runs at once.
     */
    private fun rebuildEntriesWhenReady(
        hasIdentification: Boolean,
        hasBrameDorContract: Boolean,
        hasCS2Inspection: Boolean,
        hasLottery: Boolean,
        showOnlineCustomerService: Boolean
    ) {
        val action = {
            rebuildEntries(hasIdentification, hasBrameDorContract, hasCS2Inspection, hasLottery, showOnlineCustomerService)
        }
        // If several calls arrive before layout, each queues its own rebuild; every rebuild clears
        // the rebuilt region first, so the last one decides the result.
        if (binding.container.width == 0 || binding.container.height == 0) {
            binding.container.doOnNextLayout { action() }
        } else {
            action()
        }
    }

    /**
     * Clears everything after headerDivider and regenerates it: one title, divider and rows of
     * four cells per visible config group, then the banner after the first group and the original
     * last child at the end.
     */
    private fun rebuildEntries(showIdentification: Boolean, showBrameDorContract: Boolean, showCS2Inspect: Boolean, showLottery: Boolean, showOnlineCustomerService: Boolean) {
        // Detached from a context, the rebuild is skipped silently.
        val context = context ?: return
        // The first index belonging to the rebuilt region; views up to and including headerDivider
        // are never touched.
        val statsHeaderDividerIndex = binding.container.indexOfChild(binding.headerDivider) + 1
        // Captured before removal so it can be appended again as the final child after the new
        // groups.
        val lastChild = binding.container.getChildAt(binding.container.childCount - 1)
        while (binding.container.childCount > statsHeaderDividerIndex) {
            binding.container.removeViewAt(statsHeaderDividerIndex)
        }

        // Used as start and end padding for titles, dividers and rows.
        val verticalPadding = resolveDimen(R.dimen.section_horizontal_padding)
        val sectionPadding = resources.dp(12)
        // The first title right after the divider gets less top padding: 12dp minus
        // section_title_offset, instead of the usual 12dp.
        val topOffset = sectionPadding - resolveDimen(R.dimen.section_title_offset)
        val sectionTitleColor = resolveColor(R.color.section_title)
        val dividerHeight = resolveDimen(R.dimen.divider_height)
        val dividerColor = resolveColor(R.color.divider)
        // Four cells per row share the padded width; for example, a 1080px container with 48px
        // padding gives (1080 - 96) / 4 = 246px per cell.
        val entryWidth = (binding.container.width - verticalPadding * 2) / 4

        val userCenter = PersistentConfig.appConfigOrDefault.appDataConfig.userCenter
        // Where the banner goes; it starts at the end of the cleared container and moves to just
        // after the first group's rows once that group is built.
        var fansEntryIndex = binding.container.childCount

        // Banner-style groups are filtered out before indexing, so index counts only non-banner
        // groups; index 1 is the second such group.
        userCenter.groups.filter { it.style != UserCenterGroup.Style.BANNER.value }.forEachIndexed { index, group ->
            val appVersion = AppInfo.versionCode
            // && binds tighter than ||: the group is skipped when appVersion is below a set
            // minVersion or above a set maxVersion, and a null bound puts no limit on that side.
            if (group.minVersion != null && appVersion < group.minVersion!! || group.maxVersion != null && appVersion > group.maxVersion!!) {
                return@forEachIndexed
            }
            // A style string that matches no enum value skips the group; the BANNER branch cannot
            // be hit after the filter but keeps the when complete.
            when (UserCenterGroup.Style.values().find { it.value == group.style } ?: return@forEachIndexed) {
                UserCenterGroup.Style.BANNER -> {
                    return@forEachIndexed
                }
                UserCenterGroup.Style.ENTRIES -> Unit
            }.exhaustive
            // Copied into a mutable list so inserts and removals never change the config's own
            // list.
            val entries = group.entries.toMutableList()
            if (showCS2Inspect) {
                // The inspect group is recognised by its displayed name matching the localized
                // user_page_inspect string; the CS2 entry is put first only if the config lacks
                // it.
                if (group.name == getString(R.string.user_page_inspect)) {
                    // 插入csgo检视
                    if (entries.none { it.type == Entry.Type.INSPECTION_CS2.value }) {
                        entries.add(0, inspectEntry)
                    }
                }
            } else {
                if (group.name == getString(R.string.user_page_inspect)) {
                    // When CS2 inspect is off, config-supplied INSPECTION_CS2 entries are removed
                    // as well.
                    entries.removeAll { it.type == Entry.Type.INSPECTION_CS2.value }
                }
            }
            // Compared with the unfiltered groups list, so contract and lottery handling runs only
            // when the final configured group is a non-banner group.
            if (group == userCenter.groups.last()) {
                // 插入 contract
                if (entries.any { it.type == Entry.Type.CONTRACT_LIST.value }) {
                    if (!showBrameDorContract) {
                        entries.removeAll { it.type == Entry.Type.CONTRACT_LIST.value }
                    }
                } else {
                    if (showBrameDorContract) {
                        // The contract goes just before the first HELP entry, or at the end when
                        // there is none; for example, [A, HELP, B] becomes [A, contract, HELP, B].
                        val helpIndex = entries
                            .indexOfFirst { it.type == Entry.Type.HELP.value }
                            .takeIf { it >= 0 } ?: entries.size
                        entries.add(helpIndex, contractEntry)
                    }
                }
                // 插入 抽奖
                if (showLottery) {
                    if (entries.none { it.type == Entry.Type.LOTTERY.value }) {
                        entries.add(lotteryEntry)
                    }
                } else {
                    entries.removeAll { it.type == Entry.Type.LOTTERY.value }
                }
            }

            // The identity entry survives only while realNameState is true, that is, for an
            // unverified user.
            if(!showIdentification) {
                entries.removeAll { it.type == Entry.Type.BIND_REAL_IDENTITY.value }
            }

            // 插入qyCustomerService
            if (showOnlineCustomerService && index == 1) {
                if (entries.none { it.type == Entry.Type.QI_YU_CUSTOMER_SERVICE.value }) {
                    entries.add(customerServiceEntry)
                }
            }

            // Per-entry gate: an entry is dropped when above its maxVersion, below its minVersion,
            // or when isAvailable() is false.
            val filteredEntries = entries.filter {
                !(it.minVersion?.let { min -> min > appVersion } == true
                    || it.maxVersion?.let { max -> max < appVersion } == true
                    || !it.isAvailable())
            }
            // A group left with no entries adds no title, divider or rows.
            if (filteredEntries.isEmpty()) {
                return@forEachIndexed
            }


            AppCompatTextView(context).also {
                it.textSize = 13f
                it.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.setTextColor(sectionTitleColor)
                val statsChildCount = binding.container.childCount
                // The container's child count equals the first rebuilt index only for the first
                // title, which therefore gets topOffset instead of sectionPadding.
                it.setPaddingRelative(verticalPadding, if (statsChildCount == statsHeaderDividerIndex) topOffset else sectionPadding, it.paddingEnd, sectionPadding)
                it.text = group.name
                binding.container.addView(it)
            }
            View(context).also {
                it.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight).also { params ->
                    params.marginStart = verticalPadding
                    params.marginEnd = verticalPadding
                }
                it.setBackgroundColor(dividerColor)
                binding.container.addView(it)
            }
            // Assigned when the first cell is placed (index2 0) and replaced at every fourth cell.
            lateinit var row: LinearLayoutCompat
            // distinctBy keeps the first entry of each type, dropping duplicates between config
            // and inserted entries; index2 counts after that, so 6 distinct entries give rows of 4
            // and 2.
            filteredEntries.asSequence().distinctBy { it.type }.forEachIndexed { index2, entry ->
                if (index2 % 4 == 0) {
                    row = LinearLayoutCompat(context).also {
                        it.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        it.setPaddingRelative(verticalPadding, it.paddingTop, verticalPadding, it.paddingBottom)
                        it.orientation = LinearLayout.HORIZONTAL
                        it.gravity = Gravity.START
                    }
                    binding.container.addView(row)
                }
                // The cell is inflated straight into the current row, then its width is fixed to
                // entryWidth so four cells fill the row.
                val entryView = LabelItemBinding.inflate(layoutInflater, row, true)
                entryView.root.layoutParams.also { it.width = entryWidth; it.height = ViewGroup.LayoutParams.WRAP_CONTENT }.also {
                    entryView.root.layoutParams = it
                }
                bindEntryView(entryView, entry)
            }
            // After the first non-banner group, the banner slot moves to right after its rows; if
            // that group was skipped, the banner lands directly after headerDivider.
            if (index == 0) {
                fansEntryIndex = binding.container.childCount
            }
        }
        bannerView.load()
        // Inserted at fansEntryIndex before lastChild is re-appended, so the index still points
        // inside the rebuilt region.
        binding.container.addView(bannerView, fansEntryIndex, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        binding.container.addView(lastChild)
    }

    /**
     * Only pendingEntryView is updated. A stopped accelerator shows the off icon, a started one the
     * on icon.
     */
    private fun refreshEntryIcon() {
        pendingEntryView?.also {
            // Any status other than these two leaves the icon as it is.
            when (BoosterService.status.value) {
                BoostStatus.STOPPED -> {
                    it.iconView.setImageResource(R.drawable.ic_accelerator_off)
                }
                BoostStatus.STARTED -> {
                    it.iconView.setImageResource(R.drawable.ic_accelerator_on)
                }
            }
        }
    }

    /**
     * Fills one grid cell: icon, optional tag, caption and click action, then configures its
     * indicator badge according to the entry type and refreshes it.
     */
    fun bindEntryView(entryView: LabelItemBinding, entry: UserCenterEntry) {
        entryView.iconView.loadImage(entry.iconUrl)
        entryView.labelView.also {
            // The tag shows only when non-blank and either no experiment is set or
            // PersistentConfig.hasUserCenterBadge is false for it.
            if (!entry.tag.isNullOrBlank() && (entry.experiment == null || !PersistentConfig.hasUserCenterBadge(entry.experiment))) {
                it.visible()
                it.setBackgroundColor(-3076836)
                it.setCornerRadius(it.dimension(R.dimen.label_radius))
                it.setText(entry.tag)
            } else {
                it.gone()
            }
        }
        entryView.captionText.text = entry.label

        // Tapping hides the tag on this view only; the next rebuild applies the same condition
        // again.
        entryView.root.onClick {
            entryView.labelView.gone()
            Entry(type = entry.type).launch(buffActivity)
        }

        // A type string matching no Entry.Type gives null and falls to else, so the badge keeps
        // its default flags but is still updated.
        when (Entry.Type.values().find { it.value == entry.type }) {
            // Each branch turns on the notification categories the badge counts for that entry;
            // filterGlobal is set in every branch except QI_YU_CUSTOMER_SERVICE and MY_COUPON.
            Entry.Type.FEEDBACK_V2, Entry.Type.FEEDBACK_REPLY, Entry.Type.FEEDBACK, Entry.Type.FEEDBACK_COMPOSE -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = true
                    it.feedback = true
                }
            }
            Entry.Type.SYSTEM_MESSAGE -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = true
                    it.systemMessages = true
                }
            }
            Entry.Type.TRADE_MESSAGE -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = true
                    it.tradeMessages = true
                }
            }
            Entry.Type.BUY_ORDER -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = true
                    it.buyOrderToPayNotify = true
                }
            }
            // The messenger cell counts both system and trade messages, which the SYSTEM_MESSAGE
            // and TRADE_MESSAGE cells count separately.
            Entry.Type.MESSENGER -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = true
                    it.systemMessages = true
                    it.tradeMessages = true
                }
            }
            Entry.Type.MY_PURCHASES -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = true
                    it.retrievalTrades = true
                    it.bargainToPayNotify = true
                    it.buyerTradeOffers = true
                    it.buyerPendingPayments = true
                    it.buyOrderToConfirm = true
                }
            }
            Entry.Type.PURCHASE_HISTORY -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = true
                    it.buyerTradeOffers = true
                }
            }
            Entry.Type.RENT_IN_HISTORY -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = true
                    it.tenantTradeOffers = true
                    it.tenantPendingPayments = true
                    it.rentInToReturn = true
                }
            }
            Entry.Type.RENT_OUT_HISTORY -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = true
                    it.rentOutReturnLessorToAcceptItem = true
                }
            }
            Entry.Type.BIND_REAL_IDENTITY -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = false
                    it.realName = true
                }
            }
            // No badge flags are set here; the binding is kept so the booster status collector can
            // swap the icon, and only the most recent accelerator cell is tracked.
            Entry.Type.STEAM_ACCELERATOR -> {
                pendingEntryView = entryView
                refreshEntryIcon()
            }
            Entry.Type.QI_YU_CUSTOMER_SERVICE -> {
                entryView.indicatorBadge.also {
                    it.numberMode = true
                    it.customerSerivce = true
                }
            }
            Entry.Type.MY_COUPON -> {
                entryView.indicatorBadge.also {
                    it.numberMode = false
                    it.myCouponNotify = true
                }
            }
            Entry.Type.BARGAIN_CHAT_LIST -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = true
                    it.bargainChatBuyMessages = true
                    it.bargainChatSellMessages = true
                }
            }
            Entry.Type.BARGAINS_MINE -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = true
                    it.bargainToPayNotify = true
                }
            }
            Entry.Type.AUCTION_BID -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = true
                    it.auctionBuyer = true
                    it.auctionBuyerEnd = true
                }
            }
            Entry.Type.AUCTION_SELL -> {
                entryView.indicatorBadge.also {
                    it.filterGlobal = true
                    it.numberMode = true
                    it.auctionSeller = true
                }
            }
            else -> Unit
        }

        // Runs for every entry, including those that set no flags.
        entryView.indicatorBadge.update()
    }

    /**
     * Each loader starts its own asynchronous work and returns at once; results arrive
     * independently through caches and state flows.
     */
    private fun refreshAll() {
        loadWallet()
        loadPoints()
        loadBookmarks()
        updateUserAsync()
        loadRealName()
        bannerView.load()
        NotificationCenter.refresh()
    }

    // 更新钱包显示
    private fun updateWallet() {
        val walletSummaryText = if (UserInfoConfigStore.useWalletV2()) {
            val walletSummaryV2Data = WalletSummaryV2Response.cached
            walletSummaryV2Data?.balance
        } else {
            val walletSummaryData = WalletSummaryResponse.cachedData
            walletSummaryData?.totalUnfrozenAmount
        }

        binding.wallet.text = SpannableStringBuilder().also {
            if (walletSummaryText != null) {
                it.appendSpan(walletSummaryText.formatPrice(), bigSizeSpan)
            } else {
                it.appendSpan(emptyValueText, bigSizeSpan)
            }
            it.appendSpan("\n")
            it.appendSpan(" ", walletIcon)
            it.appendSpan(" ")
            it.appendSpan(getString(R.string.user_page_wallet))
        }
    }

    //update User Info
    @SuppressLint("SetTextI18n")
    private fun updateUser() {
        val user: User? = PersistentConfig.user
        var value: User? = user
        val watchUserIds: List<String>

        if (value != null) {
            if (AppFeatureFlags.isLoggedIn()) {
                // The badge watches the other logged-in account ids, excluding the current
                // account; every other path passes an empty list.
                watchUserIds = AppFeatureFlags.ids().filter { id ->
                    id != AccountConfigStore.getCurrentUser()?.id
                }
                binding.notificationBadge.bindingUserIds = watchUserIds
                // Either the nickname and avatar are clickable or the account entry is, never
                // both; the logged-out path with a persisted user uses the account entry.
                binding.nickname.isClickable = true
                binding.avatar.isClickable = true
                binding.userAccountEntry.isClickable = false
            } else {
                watchUserIds = listOf()
                binding.notificationBadge.bindingUserIds = watchUserIds
                binding.nickname.isClickable = false
                binding.avatar.isClickable = false
                binding.userAccountEntry.isClickable = true
            }
        } else {
            val userFromAccountList = AccountConfigStore.getAccountListOrEmpty().firstOrNull()?.user
            value = userFromAccountList
            watchUserIds  = listOf()
            binding.notificationBadge.bindingUserIds = watchUserIds
            if (value != null) {
                binding.nickname.isClickable = true
                binding.avatar.isClickable = true
                binding.userAccountEntry.isClickable = false
            } else {
                binding.nickname.isClickable = false
                binding.avatar.isClickable = false
                binding.userAccountEntry.isClickable = true
            }

        }
        // With neither a persisted user nor a stored account, a default avatar URL is shown.
        val avatarUrl = value?.avatar ?: "https://static.example/market/file/59afabb55e602790c178c2efkPveZzcz"
        binding.avatar.load(avatarUrl, null)
        val userBadgeId: String?
        val dashBoardText = if (value != null) {
            userBadgeId = value.nickname
            val activeLevelId = UserInfoConfigStore.activeLevel
            // The level span is appended only when activeLevel matches a UserLevel whose id parses
            // to that number; the "X" character is a placeholder drawn by the span.
            val pointBadgeLevel = if (activeLevelId != null) {
                UserLevel.values().find { it.id.toInt() == activeLevelId }
            } else {
                null
            }
            SpannableStringBuilder().also {
                it.appendSpan(userBadgeId)
                if (pointBadgeLevel != null) {
                    it.appendSpan(" ")
                    it.appendSpan("X", pointBadgeLevel.createSpan(resources))
                }
            }
        } else {
            // Without any user, the nickname slot shows the dashboard string instead.
            getString(R.string.ci_page_dash_board)
        }
        binding.nickname.text = dashBoardText

        if (user != null) {
            val plusMemberClickableArea = binding.plusMemberClickableArea
            // Once laid out, the plus container is made at least as wide as the clickable area.
            plusMemberClickableArea.doOnNextLayout {
                binding.plusContainer.minimumWidth = plusMemberClickableArea.width
            }
            val openPlusPage = {
                WebActivity.launch(
                    buffActivity,
                    url = ApiEndpoints.userCenterPremiumPage(),
                    title = getString(R.string.plus_member_title)
                )
            }
            binding.let {
                // Three states: an active member gets gold nickname, text and sign; an expired
                // member gets a grayscale icon and default colors; anyone else gets no plus
                // section.
                if (user.isPlusMember == true) {
                    it.plusContainer.visible()
                    it.plusContainer.onClick(action = openPlusPage)
                    it.plusMemberClickableArea.visible()
                    val following = resolveColor(R.color.g_plusGold)
                    it.nickname.setTextColor(following)
                    it.plusMemberIcon.removeGrayscale()
                    it.followText.text = getString(R.string.user_info_has_been_followed)
                    it.followText.setTextColor(following)
                    it.plusEntrySign.visible()
                    it.plusEntrySign.setColorFilter(following)
                } else if (user.plusExpired == true) {
                    it.plusContainer.visible()
                    it.plusContainer.onClick(action = openPlusPage)
                    it.plusMemberClickableArea.visible()
                    val follow = resolveColor(R.color.g_plusDefault)
                    it.nickname.setTextColor(follow)
                    it.plusMemberIcon.applyGrayscale()
                    it.followText.text = getString(R.string.user_info_follow)
                    it.followText.setTextColor(follow)
                    it.plusEntrySign.setColorFilter(follow)
                } else {
                    it.plusContainer.gone()
                    it.plusMemberClickableArea.gone()
                    it.nickname.setTextColor(resolveColor(R.color.g_plusDefault))
                }
            }

        } else {
            binding.let {
                it.plusContainer.gone()
                it.plusMemberClickableArea.gone()
                it.nickname.setTextColor(resolveColor(R.color.g_plusDefault))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered only after the view exists because the callback touches binding;
        // onDestroyView unregisters it.
        gameSwitchReceiver = BaseActivity.registerGameSwitchReceiver(requireContext()) { updateUser() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false; the fragment's own layoutInflater is used rather than
        // the parameter.
        binding = UserCenterBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Dropped before super so nothing keeps the old view's cell after destruction.
        pendingEntryView = null
        gameSwitchReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
        gameSwitchReceiver = null
        super.onDestroyView()
    }

    override fun onShown() {
        super.onShown()
        // Shown before lazy init has run, nothing is refreshed; onLazyInit fills the page instead.
        if (!initialized) {
            return
        }
        refreshAll()
        StatusBarHelper.setLightStatusBar(buffActivity.window, false)
        bannerView.resumeAutoScroll()

    }

    override fun onHidden() {
        super.onHidden()
        // Auto-scroll is paused only once the page is initialized, matching the check in onShown.
        if (initialized) {
            bannerView.pauseAutoScroll()
        }
    }

    /**
     * Shown in stat cells whenever a value is null or not yet loaded.
     */
    private val emptyValueText = "\u2014"

    /**
     * Fills the page from cached values first (wallet, points; bookmarks as a dash) so it is
     * usable before the network answers, then wires handlers and starts the collectors.
     */
    override fun onLazyInit() {
        if (finishing) {
            return
        }

        updateUser()

        // 设置按钮
        binding.settings.onClick {
            // The settings badge flag is cleared only for a logged-in user; the settings screen
            // opens either way.
            if (AppFeatureFlags.isLoggedIn() && PersistentConfig.settingsBadgeVisible) {
                PersistentConfig.settingsBadgeVisible = false
            }
            SettingsActivity.launch(this@UserFragment)
        }

        binding.messenger.onClick {
            AppFeatureFlags.requireLogin(buffActivity) {
                Entry(type = Entry.Type.MESSENGER.value).launch(buffActivity)
            }
        }

        binding.qrScan.visible()
        binding.qrScan.onClick {
            QrScanNavigator.start(buffActivity)
        }

        binding.theme.visible()
        binding.theme.onClick {
            AppFeatureFlags.requireLogin(buffActivity) {
                Entry(type = Entry.Type.THEME.value).launch(buffActivity)
            }
        }

        updateWallet()
        bindPoints(PointsResponse.cached)
        // Bookmarks start as a dash because no cached count is read here; loadBookmarks fills them
        // in later.
        bindBookmarkCount(null)

        // 钱包
        binding.wallet.onClick {
            AppFeatureFlags.requireLogin(buffActivity) {
                Entry(type = Entry.Type.WALLET.value).launch(buffActivity)
            }
        }

        // 收藏夹
        binding.bookmarks.onClick {
            AppFeatureFlags.requireLogin(buffActivity) {
                Entry(type = Entry.Type.BOOKMARKS.value).launch(buffActivity)
            }
        }

        // 积分商城
        binding.pointsView.onClick {
            AppFeatureFlags.requireLogin(buffActivity) {
                Entry(type = Entry.Type.MY_POINTS.value).launch(buffActivity)
            }
        }
        //login
        binding.nickname.onClick {
            LoginNavigator.startLogin(this@UserFragment)
        }
        binding.avatar.onClick {
            LoginNavigator.startLogin(this@UserFragment)
        }
        //userinfo
        binding.userAccountEntry.onClick {
            AppFeatureFlags.requireLogin(buffActivity) {
                Entry(type = Entry.Type.USER_DASHBOARD.value).launch(buffActivity)
            }
        }

        launchOnUI {
            // A StateFlow hands its current value to a new collector, so updateUser runs again
            // right away and on each later change.
            cs2InspectState.collect {
                updateUser()
            }
        }
        // rebuild entries when realName or lottery state changes
        launchOnUI {
            // Both inputs are StateFlows with initial values, so the first rebuild happens at once
            // with both false; cs2InspectState and the login state are read at each emission
            // rather than observed.
            val rebuildEntriesFlow = combine(realNameState, lotteryState) { showIdentification, allowLottery ->
                showIdentification to allowLottery
            }
            rebuildEntriesFlow.collect { (showIdentification, allowLottery) ->
                rebuildEntriesWhenReady(
                    showIdentification,
                    shouldShowBrameDorContract(true),
                    shouldShowCS2Inspect(cs2InspectState.value),
                    shouldShowLottery(allowLottery),
                    AppFeatureFlags.isLoggedIn()
                )
            }
        }
        // refresh the accelerator entry icon when its state changes
        launchOnUI {
            // Like the other StateFlow collectors, this fires once immediately, so the accelerator
            // icon is set even before any status change.
            BoosterService.status.collect {
                refreshEntryIcon()
            }
        }
        // Icon, plus container and badges follow each theme change; only applyBadgeTheme is also
        // applied to the current theme right away.
        ThemeManager.observe(this) { theme ->
            binding.walletIcon.setImageResource(theme.headerImageResId)
            applyPlusContainerTheme(theme)
            applyBadgeTheme(theme)
        }
        applyBadgeTheme(ThemeManager.currentTheme)
    }

    /**
     * Plain and classic themes get the standard plus background; decorated, festive and seasonal
     * themes get the decorated one.
     */
    private fun applyPlusContainerTheme(theme: ThemeState) {
        when (theme) {
            ThemeState.Light, ThemeState.LightClassic, ThemeState.Dark, ThemeState.DarkClassic -> {
                binding.plusContainer.setBackgroundResource(R.drawable.bg_plus_container)
            }
            ThemeState.LightDecorated, ThemeState.LightFestive, ThemeState.LightSeasonal, ThemeState.DarkDecorated -> {
                binding.plusContainer.setBackgroundResource(R.drawable.bg_plus_container_decorated)
            }
        }
    }

    //background view
    private fun applyBadgeTheme(theme: ThemeState) {
        // The three badge backgrounds are white under light themes and g_backgroundDark under dark
        // ones.
        val viewList = arrayOf(binding.settingsBadge, binding.messageBadge, binding.orderBadge)
        for (view in viewList) {
            val color = when (theme) {
                ThemeState.LightDecorated, ThemeState.Light, ThemeState.LightClassic, ThemeState.LightFestive, ThemeState.LightSeasonal -> {
                    view.colorOf(R.color.white)
                }
                ThemeState.Dark, ThemeState.DarkClassic, ThemeState.DarkDecorated -> {
                    view.colorOf(R.color.g_backgroundDark)
                }
            }
            view.setBgColor(color)
        }
    }

    /**
     * Returning false leaves back handling to the host.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Logged out, only the persisted data is redrawn; logged in, a failed user fetch leaves the
     * header as it was.
     */
    fun updateUserAsync(): Job {
        return launchOnUI {
            if (!AppFeatureFlags.isLoggedIn()) {
                updateUser()
                return@launchOnUI
            }
            val userFetch = asyncOnWorkers { UserInfoRequest().fetch() }
            val userFetchResult = userFetch.await()
            if (userFetchResult !is OkResult<*>) {
                return@launchOnUI
            }
            // If waitUntilShown returns false, the header is not redrawn and neither real-name nor
            // meta is loaded.
            val isToAutoLogin = waitUntilShown()
            if (!isToAutoLogin) {
                return@launchOnUI
            }
            updateUser()
            // Real-name status is reloaded after each successful user fetch, so the identity entry
            // reflects the latest account.
            launchOnMain { loadRealName() }
            // The lottery entry follows the user meta's switch; a failed fetch keeps the entry as it is.
            val meta = withWorkers { SwitchSettings.UserMetaRequest(listOf(SwitchSettings.Key.ALLOW_REWARD_POINT_LOTTERY)).execute() }
            // A failed meta request leaves lotteryState unchanged; a successful one triggers a
            // rebuild through the combined flow only when the value actually changes.
            if (meta is OkResult) lotteryState.value = meta.data.data.userMetaList.allowLottery
        }
    }
}

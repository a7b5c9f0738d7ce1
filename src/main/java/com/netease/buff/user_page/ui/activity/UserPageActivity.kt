/*
 * Shows a user's profile page: a header with avatar, name and biography, a "more" icon for share
 * and report actions, and a tab pager built from the fetched profile. onCreate and onReResume put
 * loadingHelper into its loading state, and its onLoad override fetches the profile off the main
 * thread. A successful result is bound only once the activity is resumed, first the header and
 * then the tabs. hiddenTabs is shared state: it starts from the route arguments and gains the
 * profile's own hidden tabs inside setupTabs just before buildTabs reads it, after bindHeader has
 * already consulted it.
 */
package com.netease.buff.user_page.ui.activity

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.widget.TextView

import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.market.model.UserProfile
import com.netease.buff.userCenter.model.StoreStatus
import com.netease.buff.widget.util.share.Share
import com.netease.buff.widget.view.TabItemView

import qe.AppSession
import com.netease.buff.core.BuffActivity

import features.FeatureSwitches

import com.netease.buff.R as CoreR

import com.netease.buff.databinding.ActivityUserPageBinding

import config.GameTypeChecker

import app.drawable2.ShapeDrawables

import helper.LoadingHelper

import kotlinx.coroutines.Job

import market.sellorder.ui.UserListingFragment

import report.ReportHelper

import app.market.request.UserProfileRequest
import order.OrderType

import router.ArticleRouter
import router.PackageDealRouter
import router.TopicRouter
import router.TradeUpContractRouter
import router.UserPageRouter
import router.UserShowRouter

import spans.CenteredImageSpan
import span.TagSpan as TextTagSpan

import com.netease.buff.core.activity.tabs.TabPage as TabItem
import com.netease.buff.core.activity.tabs.TabsPagerController

import com.netease.buff.R

import extensions.appendSpan
import extensions.appendSpans
import util.appendUserName
import util.clicked
import util.dp2px
import util.dp2pxF
import extensions.getColorCompat
import extensions.getDimenPx
import extensions.getDrawableCompat
import extensions.gone
import extensions.launchOnUI
import extensions.show
import extensions.withIO

import video.VideoListFragment

import popup.PopupMenuHelper

class UserPageActivity : BuffActivity() {

    companion object {}

    /**
     * A null iconResId means the action has no standalone icon, so updateMoreIcon never shows it
     * directly and it only appears in the popup menu.
     */
    enum class MoreType(val iconResId: Int?, val textResId: Int) {
        SHARE(R.drawable.user_page__ic_share, R.string.user_page__more_share),
        REPORT(null, R.string.user_page__more_report)
    }

    /**
     * Read once from the "_arg" extra; the !! and the cast throw if the activity is started
     * without it.
     */
    private val args by lazy {
        intent!!.getSerializableExtra("_arg") as UserPageRouter.UserHomeArgs
    }

    override val titleResId: Int? = R.string.user_page__title

    private lateinit var binding: ActivityUserPageBinding

    private val isOwnPage by lazy {
        args.userId == AppSession.currentUser()?.id
    }

    /**
     * Your own page starts with nothing hidden, and setupTabs also skips the profile's hideTabs
     * for it. The set is mutable because setupTabs adds to it later.
     */
    private val hiddenTabs: MutableSet<UserPageRouter.Tab> by lazy {
        if (isOwnPage) mutableSetOf() else args.hiddenTabs.toMutableSet()
    }

    /**
     * The helper receives the loading view and the four content views; its onLoad hook is where
     * the profile request starts.
     */
    private val loadingHelper by lazy {
        object : LoadingHelper(
            binding.loadingView,
            null,
            listOf(binding.avatar, binding.profileDescTextView, binding.tabsLayout, binding.viewPager),
            null
        ) {
            override fun onLoad() {
                loadUserProfile()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityUserPageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set before showLoading so the first load already uses this delay.
        binding.loadingView.loadingDelay = 1000L

        loadingHelper.showLoading()
    }

    /**
     * Tabs are added in a fixed order: listing, package deals, articles, snippets, videos, topics,
     * shows, contracts. The Long given to each TabItem is a stable id, not a position; setupTabs
     * uses it to find the initial tab. For example, if listing is hidden and only articles and
     * shows qualify, ids 1 and 2 end up at positions 0 and 1.
     */
    private fun buildTabs(profile: UserProfile): List<TabItem> {
        val result = mutableListOf<TabItem>()

        if (!hiddenTabs.contains(UserPageRouter.Tab.LISTING)) {
            result.add(buildListingTab(profile))
        }

        // All four conditions must hold: the game supports it, the tab isn't hidden, and the
        // seller both allows and has package selling.
        if (GameTypeChecker.supportsMelnoTec() && !hiddenTabs.contains(UserPageRouter.Tab.PACKAGE_DEAL) && profile.sellerInfo.allowPackageSelling && profile.sellerInfo.hasPackageSelling) {
            val melnoTecListFragment = PackageDealRouter.userPackageDealsFragment(profile, args.gameId)
            // Any store state other than OFFLINE gives a plain title. OFFLINE appends a space and
            // then the offline label, which is added through a TextTagSpan on a single space
            // rather than as plain text.
            val title = if (profile.storeState != StoreStatus.OnlineState.OFFLINE.value) {
                getString(R.string.user_page__title_shop)
            } else {
                SpannableStringBuilder().apply {
                    appendSpan(getString(R.string.user_page__title_shop))
                    appendSpan(" ")

                    val background = ShapeDrawables.createFilledRoundRect(
                        this@UserPageActivity.getColorCompat(R.color.user_page__offline_tag_background),
                        resources.dp2pxF(1f)
                    )
                    appendSpan(
                        " ",
                        TextTagSpan(
                            background,
                            getString(R.string.user_page__tab_listingOffline),
                            this@UserPageActivity.getColorCompat(R.color.user_page__text_secondary),
                            resources.dp2px(9),
                            resources.dp2px(3),
                            resources.dp2px(1)
                        )
                    )
                }
            }
            result.add(TabItem(melnoTecListFragment, title, 7L))
        }

        val seller = profile.sellerInfo

        if (!hiddenTabs.contains(UserPageRouter.Tab.ARTICLES)) {
            val articleCount = seller.articleCount
            // A null or zero count leaves the tab out.
            if (articleCount != null && articleCount > 0) {
                result.add(TabItem(ArticleRouter.userArticlesFragment(args.userId), getString(R.string.user_page__tab_articles), 1L))
            }
        }

        if (!hiddenTabs.contains(UserPageRouter.Tab.SNIPPET)) {
            val snippetCount = seller.snippetCount
            if (snippetCount != null && snippetCount > 0) {
                result.add(TabItem(ArticleRouter.userSnippetsFragment(args.userId), getString(R.string.user_page__tab_snippet), 6L))
            }
        }

        if (!hiddenTabs.contains(UserPageRouter.Tab.VIDEOS)) {
            val videoCount = seller.videoCount
            if (videoCount != null && videoCount > 0) {
                result.add(TabItem(VideoListFragment.newInstance(seller.userId, true), getString(R.string.video), 3L))
            }
        }

        if (!hiddenTabs.contains(UserPageRouter.Tab.TOPIC)) {
            // Unlike the other tabs, this check asks UserPageRouter about the seller id and does
            // not look at profile counts.
            if (UserPageRouter.hasTopics(seller.userId)) {
                result.add(TabItem(TopicRouter.topicsFragment(), getString(R.string.user_page__tab_topic), 4L))
            }
        }

        if (!hiddenTabs.contains(UserPageRouter.Tab.SHOWS)) {
            result.add(buildShowsTab(profile))
        }

        if (FeatureSwitches.isBrameDorContractEnabled() && GameTypeChecker.supportsBrameDorContract()) {
            // Unless contracts are open to everyone, the tab only shows on the viewer's own page
            if (GameTypeChecker.isBrameDorContractOpenToAll() || AppSession.currentUser()?.id == seller.userId) {
                val count = seller.brameDorContractCount
                // Here the hidden check comes after the feature, game and count checks, but the
                // effect is the same: a hidden contract tab is never added.
                if (count != null && count > 0 && !hiddenTabs.contains(UserPageRouter.Tab.CONTRACT)) {
                    result.add(TabItem(TradeUpContractRouter.contractsFragment(TradeUpContractRouter.Source.USER_PAGE, seller.userId), getString(R.string.trade_up_contract_user_page), 5L))
                }
            }
        }

        // Fallback for when every tab was filtered out. MARKET and SOCIAL pages add listing or
        // shows even if that tab is in hiddenTabs. Any other home type returns an empty list.
        if (result.size == 0) {
            when (args.homeType) {
                UserPageRouter.HomeType.MARKET -> result.add(buildListingTab(profile))
                UserPageRouter.HomeType.SOCIAL -> result.add(buildShowsTab(profile))
                else -> Unit
            }
        }

        return result
    }

    /**
     * Built with id 0, which setupTabs treats as the default first page. The offline title uses
     * the same tag construction as the package-deal tab, but with the listing string.
     */
    private fun buildListingTab(profile: UserProfile): TabItem {
        val listingFragment = UserListingFragment.newInstance(UserListingFragment.Mode.ALL, profile, args.gameId, null)
        val title = if (profile.storeState != StoreStatus.OnlineState.OFFLINE.value) {
            getString(R.string.user_page__tab_listing)
        } else {
            SpannableStringBuilder().apply {
                appendSpan(getString(R.string.user_page__tab_listing))
                appendSpan(" ")

                val background = ShapeDrawables.createFilledRoundRect(
                    this@UserPageActivity.getColorCompat(R.color.user_page__offline_tag_background),
                    resources.dp2pxF(1f)
                )
                appendSpan(
                    " ",
                    TextTagSpan(
                        background,
                        getString(R.string.user_page__tab_listingOffline),
                        this@UserPageActivity.getColorCompat(R.color.user_page__text_secondary),
                        resources.dp2px(9),
                        resources.dp2px(3),
                        resources.dp2px(1)
                    )
                )
            }
        }
        return TabItem(listingFragment, title, 0L)
    }

    private fun buildShowsTab(profile: UserProfile): TabItem {
        val seller = profile.sellerInfo
        // Keeps the config keys whose permission is readable at the GRANTED level. A null config
        // gives an empty list.
        val showReadableEntities = seller.userShowConfig?.mapNotNull { (key, permission) ->
            key.takeIf { permission.readable == UserProfile.PermissionLevel.GRANTED.value }
        } ?: emptyList()
        val gameIds = showReadableEntities.toMutableList()
        // The current game is always included, appended once at the end. For example, readable [a,
        // b] with gameId c gives [a, b, c], while gameId a leaves [a, b].
        if (!gameIds.contains(args.gameId)) {
            gameIds += args.gameId
        }
        val showsListFragment = UserShowRouter.showsFragment(
            gameId = args.gameId,
            source = UserShowRouter.Source.USER_PAGE,
            userId = seller.userId,
            gameIds = gameIds
        )
        // This is the show count for the current game only. A missing map or key counts as 0. Any
        // positive value adds a badge image, sized by the drawable's intrinsic width and height,
        // after the title.
        val unreadCount = seller.userShowCounts?.get(args.gameId) ?: 0
        val title = if (unreadCount > 0) {
            SpannableStringBuilder().apply {
                appendSpan(getString(R.string.user_page__tab_shows))
                appendSpan(" ")
                val badge = this@UserPageActivity.getDrawableCompat(R.drawable.user_page__ic_shows_badge)
                appendSpan(" ", CenteredImageSpan(badge, badge.intrinsicWidth, badge.intrinsicHeight))
            }
        } else {
            getString(R.string.user_page__tab_shows)
        }
        return TabItem(showsListFragment, title, 2L)
    }

    /**
     * The request runs on the IO dispatcher and the result is handled back on the UI. A
     * MessageResult shows the failure state. An OkResult shows content at once, but binding waits
     * for runOnResume. Any other result type leaves the helper as it is.
     */
    private fun loadUserProfile(): Job = launchOnUI {
        val result = withIO {
            UserProfileRequest(args.userId, args.gameId, args.homeType).execute()
        }
        if (result is MessageResult<*>) {
            loadingHelper.showFailure(result)
        } else if (result is OkResult) {
            loadingHelper.showContent()
            runOnResume {
                bindProfile(result.data.userProfile)
            }
        }
    }

    private fun bindProfile(profile: UserProfile) {
        // Header first, then tabs: bindHeader reads hiddenTabs before setupTabs adds the profile's
        // hideTabs to it.
        bindHeader(profile)
        setupTabs(profile)
    }

    private fun bindHeader(profile: UserProfile) {
        val seller = profile.sellerInfo
        binding.avatar.setAvatar(seller.displayAvatar, profile.sellerInfo.vipType)
        binding.profileDescTextView.text = SpannableStringBuilder().apply {
            appendUserName(seller.homepageName, seller.userActiveLevel, profile.sellerInfo.vipType)
            val description = seller.biography
            // A null or blank biography leaves only the name line.
            if (description != null && !description.isBlank()) {
                appendSpan("\n")
                // The second newline is shrunk to 5% size, so the biography sits just below the
                // name instead of a full blank line down.
                appendSpan("\n", RelativeSizeSpan(0.05f))
                appendSpans(
                    description,
                    arrayOf<CharacterStyle>(
                        ForegroundColorSpan(this@UserPageActivity.getColorCompat(R.color.user_page__text_secondary)),
                        AbsoluteSizeSpan(this@UserPageActivity.getDimenPx(R.dimen.user_page__desc_text_size))
                    )
                )
            }
        }

        updateMoreIcon(profile)

        // Only tabs hidden by the route arguments affect this, because profile-level hidden tabs
        // are added later in setupTabs.
        if (!hiddenTabs.contains(UserPageRouter.Tab.LISTING)) {
            binding.searchEditText.setHint(R.string.user_page__search_hint)
            binding.searchEditText.clicked {
                // Uses the game of the first UserListingFragment currently in the fragment
                // manager, falling back to the session's current game when there is none.
                val listingFragment = supportFragmentManager.fragments.firstOrNull { it is UserListingFragment } as? UserListingFragment
                ShopSearchActivity.launch(activity, profile, listingFragment?.gameId ?: AppSession.currentGameId(), orderTypeForSellAndRent = OrderType.SELL)
            }
        } else {
            // Without a listing tab the hint is cleared, and search uses the game from the
            // arguments.
            binding.searchEditText.hint = ""
            binding.searchEditText.clicked {
                ShopSearchActivity.launch(activity, profile, args.gameId, orderTypeForSellAndRent = OrderType.SELL)
            }
        }
    }

    private fun updateMoreIcon(profile: UserProfile) {
        val actions = mutableListOf<MoreType>()
        // Share is offered only with share data, and report only to a signed-in viewer on someone
        // else's page. Signed out with no share data, both are absent and the icon is hidden.
        if (profile.shareData != null) {
            actions.add(MoreType.SHARE)
        }
        val userId = AppSession.currentUser()?.id
        if (userId != null && userId != profile.sellerInfo.userId) {
            actions.add(MoreType.REPORT)
        }

        if (actions.isEmpty()) {
            binding.moreIcon.gone()
            return
        } else {
            binding.moreIcon.show()
        }

        // A single action that has an icon is bound straight to the icon. Example: your own page
        // with share data shows the share icon. Report alone has a null icon, so it goes to the
        // popup, and two actions always do.
        if (actions.size == 1 && actions[0].iconResId != null) {
            val moreType = actions[0]
            binding.moreIcon.setImageResource(moreType.iconResId!!)
            binding.moreIcon.rotation = 0f
            binding.moreIcon.clicked {
                performMoreAction(moreType, profile)
            }
        } else {
            // The rotation is not reset on this path, unlike the direct-icon branch.
            binding.moreIcon.setImageResource(R.drawable.user_page__ic_more)
            binding.moreIcon.clicked {
                showMorePopup(actions, profile)
            }
        }
    }

    private fun showMorePopup(actions: List<MoreType>, profile: UserProfile) {
        // The popup's top-end is pinned to the icon's bottom-end, and the negated dimension shifts
        // it upward by that amount.
        PopupMenuHelper.show(
            activity,
            anchor = binding.moreIcon,
            yOffset = -this.getDimenPx(R.dimen.user_page__more_popup_offset),
            items = actions,
            onItemViewCreated = { view, moreType, window ->
                view.findViewById<TextView>(R.id.text).text = getString(moreType.textResId)
                view.clicked {
                    performMoreAction(moreType, profile)
                    // The action runs before the popup window is dismissed.
                    window.dismiss()
                }
            },
            anchorGravity = Gravity.BOTTOM or Gravity.END,
            popupGravity = Gravity.TOP or Gravity.END
        )
    }

    private fun performMoreAction(moreType: MoreType, profile: UserProfile) {
        when (moreType) {
            MoreType.SHARE -> {
                // Safe only because updateMoreIcon offers SHARE just when shareData is non-null.
                // The thumbnail is passed in two argument slots.
                val shareData = profile.shareData!!
                Share.share(
                    binding.moreIcon,
                    shareData.thumbnail,
                    shareData.title,
                    shareData.desc,
                    shareData.thumbnail,
                    shareData.url
                )
            }
            MoreType.REPORT -> {
                // On success it toasts a fixed hint; on failure it toasts the message passed back.
                ReportHelper.report(activity, ReportHelper.ReportType.USER, profile.sellerInfo.userId, {
                    activity.toastShort(getString(CoreR.string.report_success_hint))
                }, {
                    activity.toastShort(it)
                })
            }
        }
    }

    private fun setupTabs(profile: UserProfile) = with(binding.tabsLayout) {
        scale = 1f
        textSize = 13f
        showStripe = true

        if (!isOwnPage) {
            // hideTabs values map to Tab entries by their value, and unknown values are skipped
            // through return@forEach. This must run before buildTabs.
            profile.hideTabs?.forEach {
                hiddenTabs.add(UserPageRouter.Tab.values().firstOrNull { tab -> tab.value == it } ?: return@forEach)
            }
        }

        val items = buildTabs(profile)

        // The controller is given the page count up front, and each tab's label comes from the
        // matching page title.
        object : TabsPagerController(this, binding.viewPager, supportFragmentManager, true, items.size) {
            override fun createPagesInfo(): List<TabItem> = items

            override fun renderTab(pos: Int, view: TabItemView) {
                view.textView.text = adapter.pages[pos].title
            }
        }.setupPager()

        // The requested initial tab maps to the id it was built with. LISTING maps to null and
        // stays on the first page. Example: with articles (1) and shows (2) as the only tabs,
        // SHOWS resolves to index 1.
        val index = when (args.initialTab) {
            UserPageRouter.Tab.LISTING -> null
            UserPageRouter.Tab.ARTICLES -> items.indexOfFirst { it.id == 1L }
            UserPageRouter.Tab.SHOWS -> items.indexOfFirst { it.id == 2L }
            UserPageRouter.Tab.VIDEOS -> items.indexOfFirst { it.id == 3L }
            UserPageRouter.Tab.TOPIC -> items.indexOfFirst { it.id == 4L }
            UserPageRouter.Tab.CONTRACT -> items.indexOfFirst { it.id == 5L }
            UserPageRouter.Tab.SNIPPET -> items.indexOfFirst { it.id == 6L }
            UserPageRouter.Tab.PACKAGE_DEAL -> items.indexOfFirst { it.id == 7L }
        }
        // Index 0 is already the current page, so no move is made.
        if (index != null && index != 0) {
            binding.viewPager.setCurrentItem(index)
        }
        return@with
    }

    override fun onReResume() {
        super.onReResume()

        // Each re-resume puts the helper back into the same loading state as onCreate.
        loadingHelper.showLoading()
    }

}

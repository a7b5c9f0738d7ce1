/*
 * Collects ids under fixed names in a stateless object, each a compile-time Int constant. Most
 * members alias R.id view ids, but some do not. countDownSeconds, helpTradeMismatchTitle,
 * loadingFailed, steamInfoMismatch, steamInfoNotLoaded and the two time_range names alias
 * R.string, and home_page_sticky_header aliases R.layout. All are plain Int, so only the R class
 * on the right tells which kind a member is. Check it before passing a member to findViewById,
 * getString or a layout inflater.
 */
package resources

import com.netease.buff.R

/**
 * View ids (and a few strings and layouts) under the names the code reads them by, joined to the one app `R`.
 */
object ResourceIds {
    const val actionButton = R.id.actionButton
    const val actionText = R.id.actionText
    const val announcementView = R.id.announcementView
    const val assetView = R.id.assetView
    const val backImage = R.id.backImage
    const val badgeImage = R.id.badgeImage
    const val bottomDivider = R.id.bottomDivider
    const val bottomLayout = R.id.bottomLayout
    const val bottomNavigation = R.id.bottomNavigation
    const val cardView = R.id.cardView
    const val closeImage = R.id.closeImage
    const val contentBarrier = R.id.contentBarrier
    const val contentContainer = R.id.contentContainer
    const val contentLayout = R.id.contentLayout
    const val contentView = R.id.contentView
    /**
     * This is a string id, not a view id, although it sits among the view ids.
     */
    const val countDownSeconds = R.string.count_down_seconds
    const val descriptionText = R.id.descriptionText
    const val detailLayout = R.id.detailLayout
    const val dividerView = R.id.dividerView
    const val emptyImage = R.id.emptyImage
    const val errorLayout = R.id.errorLayout
    const val footerLayout = R.id.footerLayout
    const val footerText = R.id.footerText
    const val footerView = R.id.footerView
    const val goodsList = R.id.goodsList
    const val guideView = R.id.guideView
    const val headerDivider = R.id.headerDivider
    /**
     * This is a string id placed among the view ids.
     */
    const val helpTradeMismatchTitle = R.string.help_trade_mismatch_title
    const val hintText = R.id.hintText
    const val icpInfo = R.id.icpInfo
    /**
     * This is the only layout id in this object; it goes to an inflater, not to findViewById.
     */
    const val home_page_sticky_header = R.layout.home_page_sticky_header
    const val iconImage = R.id.iconImage
    const val infoLayout = R.id.infoLayout
    /**
     * loadingFailed is a string id, while loadingView on the next line is a view id.
     */
    const val loadingFailed = R.string.loading_failed
    const val loadingView = R.id.loadingView
    const val mainContainer = R.id.mainContainer
    const val messageText = R.id.messageText
    const val nameText = R.id.nameText
    const val navigationBar = R.id.navigationBar
    const val overlayContainer = R.id.overlayContainer
    const val pageContainer = R.id.pageContainer
    const val pageIconImage = R.id.pageIconImage
    const val pageSubtitleText = R.id.pageSubtitleText
    const val pageTitleText = R.id.pageTitleText
    const val pager = R.id.pager
    const val popupItemText = R.id.popupItemText
    const val priceText = R.id.priceText
    /**
     * recyclerFooterText and recyclerNavigationBar are separate view ids from footerText and
     * navigationBar.
     */
    const val recyclerFooterText = R.id.recyclerFooterText
    const val recyclerNavigationBar = R.id.recyclerNavigationBar
    const val recyclerView = R.id.recyclerView
    const val refreshLayout = R.id.refreshLayout
    const val retryButton = R.id.retryButton
    const val rowSubtitleText = R.id.rowSubtitleText
    const val rowTitleText = R.id.rowTitleText
    const val searchContainer = R.id.searchContainer
    const val searchView = R.id.searchView
    const val secondContainer = R.id.secondContainer
    const val sideContainer = R.id.sideContainer
    const val statusBarTint = R.id.statusBarTint
    const val statusText = R.id.statusText
    /**
     * steamInfoMismatch and steamInfoNotLoaded are string ids whose R names keep the camelCase of
     * the resource names.
     */
    const val steamInfoMismatch = R.string.steamInfoMismatch
    const val steamInfoNotLoaded = R.string.steamInfoNotLoaded
    const val subtitleText = R.id.subtitleText
    const val tabsViewPager = R.id.tabsViewPager
    const val thirdContainer = R.id.thirdContainer
    const val thumbnailImage = R.id.thumbnailImage
    /**
     * time_range_reversed and time_range_same_day are string ids, not view ids.
     */
    const val time_range_reversed = R.string.time_range_reversed
    const val time_range_same_day = R.string.time_range_same_day
    const val titleText = R.id.titleText
    const val toolbar = R.id.toolbar
    const val topDivider = R.id.topDivider
    const val tradeHeader = R.id.tradeHeader
    const val tradesView = R.id.tradesView
    /**
     * viewHolderTag is an R.id value, so it is a valid id key for View.setTag(int, Object).
     */
    const val viewHolderTag = R.id.viewHolderTag
    const val viewPager = R.id.viewPager
}

/*
 * Aliases the app's R.styleable entries for custom views. Each view has an IntArray of attribute
 * ids, plus Int constants that index into it. The array is passed to obtainStyledAttributes, and
 * each index constant reads one attribute from the returned TypedArray. An index is only
 * meaningful together with its own view's array.
 */
package res

import com.netease.buff.R

/**
 * Custom view attributes under the names the code reads them by, joined to the one app `R`.
 */
object StyleableRes {
    @JvmField val AdaptiveFlowLayout: IntArray = R.styleable.AdaptiveFlowLayout
    const val AdaptiveFlowLayout_itemGravity = R.styleable.AdaptiveFlowLayout_itemGravity
    const val AdaptiveFlowLayout_maxItemCount = R.styleable.AdaptiveFlowLayout_maxItemCount
    const val AdaptiveFlowLayout_maxLineCount = R.styleable.AdaptiveFlowLayout_maxLineCount
    @JvmField val BorderedEditText: IntArray = R.styleable.BorderedEditText
    const val BorderedEditText_charHeight = R.styleable.BorderedEditText_charHeight
    const val BorderedEditText_charWidth = R.styleable.BorderedEditText_charWidth
    const val BorderedEditText_errorSpacing = R.styleable.BorderedEditText_errorSpacing
    const val BorderedEditText_errorTextSize = R.styleable.BorderedEditText_errorTextSize
    const val BorderedEditText_inputMode = R.styleable.BorderedEditText_inputMode
    const val BorderedEditText_maxLength = R.styleable.BorderedEditText_maxLength
    const val BorderedEditText_separatorHeight = R.styleable.BorderedEditText_separatorHeight
    const val BorderedEditText_separatorWidth = R.styleable.BorderedEditText_separatorWidth
    const val BorderedEditText_spacing = R.styleable.BorderedEditText_spacing
    @JvmField val BuffLoadingView: IntArray = R.styleable.BuffLoadingView
    /**
     * The android_ indices read platform attributes (background and foreground) that the view
     * declares in its styleable, next to its own loading attributes.
     */
    const val BuffLoadingView_android_background = R.styleable.BuffLoadingView_android_background
    const val BuffLoadingView_android_foreground = R.styleable.BuffLoadingView_android_foreground
    const val BuffLoadingView_loadingIconColor = R.styleable.BuffLoadingView_loadingIconColor
    const val BuffLoadingView_loadingIconSize = R.styleable.BuffLoadingView_loadingIconSize
    const val BuffLoadingView_loadingTextColor = R.styleable.BuffLoadingView_loadingTextColor
    const val BuffLoadingView_loadingTextSize = R.styleable.BuffLoadingView_loadingTextSize
    const val BuffLoadingView_loadingViewCompactMode = R.styleable.BuffLoadingView_loadingViewCompactMode
    /**
     * PercentageEditText has only its array here; no attribute index for it is aliased in this
     * object.
     */
    @JvmField val PercentageEditText: IntArray = R.styleable.PercentageEditText
    @JvmField val PriceEditText: IntArray = R.styleable.PriceEditText
    const val PriceEditText_priceViewAlignmentMode = R.styleable.PriceEditText_priceViewAlignmentMode
    const val PriceEditText_showCurrency = R.styleable.PriceEditText_showCurrency
    const val PriceEditText_targetPrice = R.styleable.PriceEditText_targetPrice
    @JvmField val SortTextView: IntArray = R.styleable.SortTextView
    const val SortTextView_sortOrder = R.styleable.SortTextView_sortOrder
    /**
     * The userBadgeView index names drop part of the R names: userBadgeViewStyle is
     * R.styleable.userBadgeView_badgeViewStyle, userBadgeViewVipType is
     * R.styleable.userBadgeView_vipType, and both index into userBadgeView.
     */
    @JvmField val userBadgeView: IntArray = R.styleable.userBadgeView
    const val userBadgeViewStyle = R.styleable.userBadgeView_badgeViewStyle
    const val userBadgeViewVipType = R.styleable.userBadgeView_vipType
}

/*
 * A ConstraintLayout toolbar that inflates its own binding and drives four controls: a layout
 * switch, a review-mode toggle, a time-range dropdown and a goods filter button. Each init method
 * applies the starting state to its icon, tint or label, makes its control visible, then wires a
 * click handler that updates local state before calling the caller's callback. The private apply
 * and set helpers keep each shown icon or tint in step with its matching field. The filter click
 * only opens a picker. The chosen goods come back through updateFilterGoods, which notifies only
 * after initFilter has stored a listener.
 */
package com.netease.buff.usershow.ui

import extensions.dp
import util.getColor
import util.getDrawable
import util.getString
import util.makeVisible
import extensions.setClickListener
import util.setImageTint
import extensions.show
import com.netease.buff.databinding.UserShowToolbarBinding
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import com.netease.buff.R
import app.resources.ColorRes
import resources.DrawableIds
import resources.ResourceIds
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.usershow.LayoutStyle
import com.netease.buff.usershow.UserShowDrawables
import com.netease.buff.usershow.UserShowStrings
import com.netease.buff.usershow.publish.UserShowPickerActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import settings.ReviewModeSettings
import app.ui2.PopupHelper
import features.AppFeatureFlags
import androidx.constraintlayout.widget.ConstraintLayout

class UserShowToolbar(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with this toolbar as the parent, so the controls become its children at
     * construction.
     */
    private val binding = UserShowToolbarBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Each icon is fetched lazily on first use, then reused on every later switch.
     */
    private val layoutListDrawable by lazy {
        getDrawable(UserShowDrawables.layoutListIcon)
    }

    private val layoutStaggerDrawable by lazy {
        getDrawable(UserShowDrawables.layoutStaggerIcon)
    }

    private val reviewOnDrawable by lazy {
        getDrawable(UserShowDrawables.reviewOnIcon)
    }

    private val reviewOffDrawable by lazy {
        getDrawable(UserShowDrawables.reviewOffIcon)
    }

    /**
     * LIST is only a default; initLayoutSwitch overwrites it through applyLayoutStyle.
     */
    private var layoutStyle: LayoutStyle = LayoutStyle.LIST

    /**
     * The dropdown popup lists its items in this order.
     */
    private val timeRanges = listOf(
        UserShowListFragment.TimeRange.DAY,
        UserShowListFragment.TimeRange.WEEK,
        UserShowListFragment.TimeRange.MONTH,
        UserShowListFragment.TimeRange.ALL
    )

    /**
     * Used to highlight the matching popup item; initTimeRange sets it and item clicks replace it.
     */
    private var timeRange: UserShowListFragment.TimeRange = UserShowListFragment.TimeRange.ALL

    /**
     * Mirrors the stored review setting after each toggle and is the value passed to the review
     * callback.
     */
    private var isEnteringReviewMode = false

    private var filterGoods: MarketGoods? = null

    /**
     * Stays null until initFilter runs; until then updateFilterGoods changes the tint without
     * notifying anyone.
     */
    private var filterChangeListener: ((MarketGoods?) -> Unit)? = null

    private fun setEnteringUserShowReviewMode(reviewEnabled: Boolean) {
        val icon = if (!reviewEnabled) {
            reviewOffDrawable
        } else {
            reviewOnDrawable
        }
        binding.reviewIcon.setImageDrawable(icon)
        isEnteringReviewMode = reviewEnabled
    }

    private fun applyFilterGoods(goods: MarketGoods?) {
        // Any non-null goods gives the active tint and null gives the inactive one, so the button
        // shows whether a filter is set.
        val tintColor = if (goods != null) this.getColor(ColorRes.colorActive) else this.getColor(ColorRes.colorInactive)
        binding.filterButton.setImageTint(tintColor)
        filterGoods = goods
    }

    private fun applyLayoutStyle(layoutStyle: LayoutStyle) {
        // Every style other than STAGGER shows the list icon.
        val layoutDrawable = when (layoutStyle) {
            LayoutStyle.STAGGER -> layoutStaggerDrawable
            else -> layoutListDrawable
        }
        binding.layoutSwitchButton.setImageDrawable(layoutDrawable)
        this.layoutStyle = layoutStyle
    }

    fun showControls() {
        binding.run {
            filterButton.show()
            reviewButton.show()
            layoutSwitchButton.show()
            timeRangeDropdown.show()
        }
    }

    fun toggleLayoutStyle() {
        // From STAGGER this gives LIST, and from any other style it gives STAGGER, so two clicks
        // starting at LIST return to LIST.
        val newStyle = when (layoutStyle) {
            LayoutStyle.STAGGER -> LayoutStyle.LIST
            else -> LayoutStyle.STAGGER
        }
        applyLayoutStyle(newStyle)
    }

    fun initLayoutSwitch(initLayoutStyle: LayoutStyle, onSwitchLayoutClick: ((LayoutStyle) -> Unit)) {
        applyLayoutStyle(initLayoutStyle)
        binding.layoutSwitchButton.run {
            makeVisible()
            setClickListener {
                toggleLayoutStyle()
                // The toggle runs first, so the callback receives the new style rather than the
                // old one.
                onSwitchLayoutClick(layoutStyle)
            }
        }
    }

    fun initReviewToggle(onReviewToggleClick: ((Boolean) -> Unit)) {
        // The starting icon comes from the persisted setting, not from a parameter.
        setEnteringUserShowReviewMode(ReviewModeSettings.isEnabled())
        binding.reviewButton.run {
            makeVisible()
            setClickListener {
                // Flips and persists the setting, then reads it back so the icon and the callback
                // follow the stored value.
                val shouldEnable = !ReviewModeSettings.isEnabled()
                ReviewModeSettings.setEnabled(shouldEnable)
                setEnteringUserShowReviewMode(ReviewModeSettings.isEnabled())
                onReviewToggleClick(isEnteringReviewMode)
            }
        }
    }

    fun initTimeRange(initTimeRange: UserShowListFragment.TimeRange, onTimeRangeSelected: ((UserShowListFragment.TimeRange) -> Unit)) {
        binding.timeRangeDropdown.run dropdown@{
            makeVisible()
            // Label and current range are set from the initial value before any click can happen.
            text = getString(initTimeRange.labelRes())
            background = this.getDrawable(DrawableIds.dropdownBackground)
            timeRange = initTimeRange
            setClickListener {
                // Each popup item shows its label, highlights the current range and selects itself on click
                PopupHelper.showPopupList(context, items = timeRanges, itemLayout = R.layout.popup_filter_item, anchor = this, bindItem = { r, item, popup ->
                    r.findViewById<TextView>(ResourceIds.popupItemText).run {
                        text = this@dropdown.getString(item.labelRes())
                        setBackgroundColor(if (item == timeRange) this@dropdown.getColor(ColorRes.colorSelected) else this@dropdown.getColor(ColorRes.colorDefault))
                        // Only the end padding changes, to 48dp; the other sides keep their
                        // values.
                        setPaddingRelative(paddingStart, paddingTop, this@dropdown.resources.dp(48), paddingBottom)
                    }
                    r.setClickListener {
                        timeRange = item
                        // Here text is the dropdown's own label, which now shows the picked range.
                        text = getString(item.labelRes())
                        onTimeRangeSelected(timeRange)
                        popup.dismiss()
                    }
                }, gravity = Gravity.BOTTOM or Gravity.START, dropDownGravity = Gravity.TOP or Gravity.START)
            }
        }
    }

    fun initFilter(activity: BuffActivity, launchable: ActivityLaunchable, initFilterGoods: MarketGoods?, gameId: String, onFilterChange: (MarketGoods?) -> Unit) {
        applyFilterGoods(initFilterGoods)
        this@UserShowToolbar.filterChangeListener = onFilterChange
        binding.filterButton.run {
            makeVisible()
            setClickListener {
                // The picker opens only after the login requirement is met; its result arrives
                // with request code 3 through the activity, not through this view.
                AppFeatureFlags.requireLogin(activity) {
                    val hint = getString(UserShowStrings.pickerHint)
                    UserShowPickerActivity.launch(launchable, gameId, hint, showUnlimited = false, filterMode = true, requestCode = 3)
                }
            }
        }
    }

    fun updateFilterGoods(newFilterGoods: MarketGoods?) {
        applyFilterGoods(newFilterGoods)
        // The tint is applied before the listener runs, so the button already matches when the
        // caller reacts.
        filterChangeListener?.invoke(newFilterGoods)
    }
}

/*
 * A search-bar strip with three optional controls: a filter button that opens a filter picker, a
 * secondary button that cycles through icon/label entries, and an order button that picks one
 * value from a popup list. setupFilter configures everything. It builds a FilterHelper whose
 * search callback tints the filter button when any filter differs from its default, then forwards
 * the keyword and filters to the SearchViewContract. The current icon index and selected list
 * value live in fields, so later clicks and popups read the latest choice. Each control is hidden
 * when its arguments are null or empty.
 */
package com.netease.buff.market.search

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updatePaddingRelative
import com.netease.buff.core.AppContext
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.searchView.SearchViewContract
import filtering.FilterHelperContract as FilterContract
import com.netease.buff.databinding.ChoiceItemBinding
import com.netease.buff.databinding.FilterBinding
import app.market.filterconfig.FilterCategoryWrapper
import listener.ClickListener
import app.ui2.PopupHelper
import app.resources.ColorRes
import resources.DrawableIds
import app.listing.router.PickerNavigator
import util.dpToPx
import extensions.drawable
import util.getColor
import extensions.hide
import util.launchable
import util.layoutInflater
import util.setCompoundDrawablesWithSize
import extensions.show
import extensions.onClick as throttleClick

class FilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = FilterBinding.inflate(layoutInflater, this)

    private var contract: SearchViewContract? = null

    private var filterHelper: FilterHelper? = null

    /**
     * Each entry pairs an optional drawable resource id with a label. A null id changes only the
     * text and keeps whatever drawable was set before.
     */
    private var secondaryIcons: List<Pair<Int?, CharSequence>>? = null

    /**
     * Index of the entry currently shown. updateSecondaryIcon sets it only after confirming the
     * index exists in secondaryIcons.
     */
    private var secondaryIconIndex = 0

    /**
     * Only START and END place a drawable in updateSecondaryIconView; any other gravity leaves the
     * drawables untouched.
     */
    private var secondaryIconGravity: Int = Gravity.END

    /**
     * These are set only when the order control is shown. The popup click handler dereferences
     * them with !!, relying on that.
     */
    private var selectedListKey: String? = null

    private var selectedListValue: String? = null

    init {
        setFocusableInTouchMode(true)
        (binding.filter).isClickable = false
        (binding.filter).isSelected = false
        secondaryIconGravity = Gravity.END
    }

    /**
     * Each call builds a new FilterHelper and replaces the click listeners, so calling it again
     * reconfigures the strip rather than adding to it.
     */
    fun setupFilter(
        contract: SearchViewContract,
        filterConfigs: Pair<String, List<FilterCategoryWrapper>>?,
        secondaryIcons: List<Pair<Int?, CharSequence>>? = null,
        secondaryIconGravity: Int = Gravity.END,
        secondaryIconsInitialIndex: Int = 0,
        listSelectedKey: String? = null,
        listSelectedValue: String? = null,
        listValueToName: Map<String, String> = mapOf(),
    ) {
        visibility = View.VISIBLE
        this.contract = contract

        val helper = FilterHelper(object : FilterContract {
            override fun onSearch(
                keyword: String?,
                filters: Map<String, String>,
            ) {
                // The callback can run before filterHelper is assigned below, so it does nothing
                // until then.
                val fhv = filterHelper ?: return

                // Compares only the helper's filter keys. For example, default {a:"1"} against
                // filters {a:"2"} gives the active color, while a key absent from both maps
                // compares null to null and counts as unchanged.
                val isFiltered = fhv.filterKeys.any { fhv.defaultFilters[it] != filters[it] }
                val color = if (isFiltered) ColorRes.app_text_active else ColorRes.app_text_quaternary
                binding.filter.setTextColor(getColor(color))
                // compoundDrawables has null slots for unset positions, hence the safe call.
                binding.filter.compoundDrawables.forEach {
                    it?.colorFilter = PorterDuffColorFilter(getColor(color), PorterDuff.Mode.SRC_IN)
                }
                // A null keyword reaches the contract as an empty string.
                contract.onFilterChanged(keyword ?: "", filters)
            }

            override fun isActive(): Boolean = contract.isEnabled()

        }, filterConfigs?.second ?: listOf(), filterConfigs?.first ?: AppContext.currentGame)
        filterHelper = helper

        if (filterConfigs != null) {
            binding.filter.show()
            val iconSize = resources.dpToPx(14)
            // mutate() keeps this tint from spreading to other views that share the same drawable
            // state.
            val humanSiftIcon = drawable(DrawableIds.humanSiftIcon).mutate().also {
                it.colorFilter = PorterDuffColorFilter(getColor(ColorRes.app_text_quaternary), PorterDuff.Mode.SRC_IN)
            }
            binding.filter.setTextColor(getColor(ColorRes.app_text_quaternary))
            binding.filter.setCompoundDrawablesWithSize(end = humanSiftIcon, width = iconSize, height = iconSize)
            binding.filter.throttleClick {
                PickerNavigator.openFilter(binding.filter.context.launchable, PickerNavigator.FilterArgs(binding.filter, helper))
            }
        } else {
            binding.filter.hide()
        }

        if (secondaryIcons != null && secondaryIcons.isNotEmpty()) {
            binding.secondaryIcon.show()
            this.secondaryIcons = secondaryIcons
            // If the initial index is out of range, updateSecondaryIcon ignores it, yet this
            // assignment keeps it, so the next click starts cycling from it.
            this.secondaryIconIndex = secondaryIconsInitialIndex
            this.secondaryIconGravity = secondaryIconGravity
            // This also reports the initial selection to the contract.
            updateSecondaryIcon(secondaryIconsInitialIndex)

            binding.secondaryIcon.setOnClickListener(object : ClickListener() {
                override fun onViewClick(view: View) {
                    val size = secondaryIcons.size
                    if (size == 0) return
                    // Wraps around: with 3 entries at index 2, (2 + 1) % 3 = 0 shows the first
                    // entry again.
                    updateSecondaryIcon(secondaryIconIndex.plus(1) % size)
                }
            })
        } else {
            binding.secondaryIcon.hide()
        }


        if (listSelectedKey != null && !listSelectedKey.isEmpty() && !listSelectedValue.isNullOrEmpty()) {
            binding.order.show()
            this.selectedListKey = listSelectedKey
            this.selectedListValue = listSelectedValue

            // A selected value missing from the map shows no text.
            binding.order.text = listValueToName[listSelectedValue]
            binding.order.setOnClickListener {
                PopupHelper.showPopup(
                    context,
                    items = listValueToName.keys.toList(),
                    onBind = { root, id, pw ->
                        val b = ChoiceItemBinding.bind(root)
                        val name = listValueToName[id]
                        b.text.text = name
                        b.text.setBackgroundColor(if (id == selectedListValue) getColor(ColorRes.app_background_highlighted) else getColor(ColorRes.app_background_default))

                        b.text.updatePaddingRelative(end = resources.dpToPx(48))
                        root.throttleClick {
                            // The field is updated first, so the next popup highlights this item
                            // and the filter update below sends the new value.
                            this.selectedListValue = id
                            binding.order.text = name
                            helper.updateFiltersAndRelatedChoices(context, mapOf(selectedListKey!! to selectedListValue!!))
                            pw.dismiss()
                        }
                    },
                    anchor = binding.order,
                    gravity = Gravity.BOTTOM or Gravity.START,
                    fallbackGravity = Gravity.TOP or Gravity.START,
                    xOffset = 0,
                    yOffset = 0,
                    yNegative = true,
                    dimAmount = 0.4f,
                    elevation = 0f,
                )
            }
        } else {
            binding.order.hide()
        }
    }

    /**
     * An out-of-range index changes nothing and does not notify the contract.
     */
    private fun updateSecondaryIcon(newIndex: Int) {
        val icons = secondaryIcons ?: return
        val icon = icons.getOrNull(newIndex) ?: return
        val resId = icon.first
        val content = icon.second
        secondaryIconIndex = newIndex
        updateSecondaryIconView(resId, content, secondaryIconGravity)
        contract?.onSecondaryIconSelected(newIndex)
    }

    private fun updateSecondaryIconView(resId: Int?, text: CharSequence?, gravity: Int) {
        // With START the drawable goes in the start slot and the other slots are cleared. With END
        // it goes in the end slot.
        resId?.let {
            when (gravity) {
                Gravity.START -> {
                    binding.secondaryIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(it, 0, 0, 0)
                }
                Gravity.END -> {
                    binding.secondaryIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, it, 0)
                }
            }
        }
        binding.secondaryIcon.text = text ?: ""
    }
}

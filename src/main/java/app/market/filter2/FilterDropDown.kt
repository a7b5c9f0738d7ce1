/*
 * Runs the filter bar's unlock-style drop-down. Its choices come from the first style asset tag of
 * category "unlock_style", made into a filter group once. showChoices hides the bar view when
 * there are none, or else sets its text and makes a tap open the popup. A tapped choice becomes
 * selectedChoice and goes to the FilterHelper with a search, and then the popup closes. The
 * restore methods map saved filters back to a choice: restoreFromFilters also hands it to the
 * helper without searching, while restoreFromTagIds only shows it.
 */
package app.market.filter2

import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.netease.buff.market.activity.market.util.MarketFilterItem
import com.netease.buff.market.model.AssetTag
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.Choice
import app.resources.ColorRes
import app.ui2.PopupHelper
import extensions.getColorCompat
import extensions.gone
import app.util.setOnClickAction
import extensions.show

class FilterDropDown(
    private val filterBarDropDown: TextView,
    private val filterHelper: FilterHelper,
    private val styleAssetTags: List<AssetTag>?,
    private val styleAssetTagsAutoAddAllChoice: Boolean
) {
    private val context by lazy { filterBarDropDown.context }
    private val normalColor: Int by lazy { context.getColorCompat(ColorRes.popupItemNormal) }
    private val selectedColor: Int by lazy { context.getColorCompat(ColorRes.popupItemSelected) }
    /**
     * The choice shown as picked; when it is null, the binder highlights the choice with no id.
     */
    private var selectedChoice: Choice? = null

    /**
     * Null when no tag has the "unlock_style" category, which hides the drop-down.
     */
    private val unlockStyleChoices: List<Choice>? by lazy {
        val result =
            styleAssetTags?.firstOrNull { it.category == "unlock_style" }
                ?.toFilterGroup(styleAssetTagsAutoAddAllChoice)
        result?.choices
    }

    private val unlockStyleTitle: String? by lazy {
        val result = styleAssetTags?.firstOrNull { it.category == "unlock_style" }
        result?.name
    }

    private inner class ChoiceSelectAction(val choice: Choice, val window: PopupWindow) {
        operator fun invoke() {
            selectedChoice = choice
            applyChoice(selectedChoice, true)
            updateDropDownText(selectedChoice)
            window.dismiss()
        }
    }

    /**
     * Highlights the picked choice, or, while none is picked, the choice whose id is null; tapping
     * a row runs ChoiceSelectAction.
     */
    private val choiceBinder: (View, Choice, PopupWindow) -> Unit = { view, choice, window ->
        view as TextView
        view.text = choice.name
        view.setBackgroundColor(if (selectedChoice == choice || (selectedChoice == null && choice.id == null)) selectedColor else normalColor)
        view.setOnClickAction(action = ChoiceSelectAction(choice, window)::invoke)
    }

    fun findAllChoice(): Choice? {
        return unlockStyleChoices?.firstOrNull { it.value == Choice.Type.ALL.value }
    }

    fun hasChoices(): Boolean = !unlockStyleChoices.isNullOrEmpty()

    /**
     * Each call sets a new tap action; with no choices the view is hidden and its tap action is
     * left as it was.
     */
    fun showChoices(choice: Choice?) {
        val choices = unlockStyleChoices
        if (choices == null || choices.isEmpty()) {
            filterBarDropDown.gone()
            return
        }
        filterBarDropDown.show()
        selectedChoice = choice
        updateDropDownText(choice)
        filterBarDropDown.setOnClickAction(action = {
            PopupHelper.showPopup(
                context = context, items = choices,
                bindView = choiceBinder,
                anchorView = filterBarDropDown, windowGravity = Gravity.START or Gravity.BOTTOM,
                windowMarketGravity = Gravity.START or Gravity.TOP
            )
        })
    }

    fun restoreFromFilters(filters: Map<String, MarketFilterItem>) {
        val filterItem = filters["unlock_style"]
        // The saved value is matched against choice ids; an unknown value, or no saved entry,
        // falls back to the all choice, or null if there is none.
        val choice = if (filterItem != null) {
            unlockStyleChoices?.firstOrNull { it.id == filterItem.value } ?: findAllChoice()
        } else {
            findAllChoice()
        }
        showChoices(choice)
        applyChoice(choice, false)
    }

    private fun applyChoice(choice: Choice?, performSearch: Boolean) {
        // An all or null choice sends an empty map, so no tag filter is set; any other choice is
        // sent alone under "tag_ids". The choice is then shown again through showChoices.
        val param = if (choice != null && choice.value != Choice.Type.ALL.value) {
            mapOf("tag_ids" to mutableSetOf(choice))
        } else {
            mutableMapOf()
        }
        filterHelper.updatePageInfoChoice(
            categoryId = "unlock_style",
            choicesByFilterKey = param,
            choicesBySectionId = mutableMapOf(),
            performSearch = performSearch
        )
        showChoices(choice)
    }

    private fun updateDropDownText(choice: Choice?) {
        // The title may be null, which leaves the text empty.
        if (choice == null || choice.value == Choice.Type.ALL.value) {
            filterBarDropDown.text = unlockStyleTitle
        } else {
            filterBarDropDown.text = choice.name
        }
    }

    fun restoreFromTagIds(filters: Map<String, String>) {
        val tagIds = filters["tag_ids"]
        // tag_ids holds ids joined by commas: for "3,7" the first choice with id "3" or "7" is
        // shown. Nothing is sent to the helper here.
        val choice = if (tagIds != null) {
            unlockStyleChoices?.firstOrNull { choice ->
                tagIds.split(",").contains(choice.id)
            } ?: findAllChoice()
        } else {
            findAllChoice()
        }
        showChoices(choice)
    }
}

/*
 * A toolbar that shows a game switcher with a listing count, a sort dropdown and a filter button,
 * all wired up by one call to bindFilters. bindFilters builds a FilterHelper whose callback
 * compares each filter result with the helper's defaults to tint the filter button, keeps the sort
 * label in step with the "sort_by" value, and passes the result on to the caller's contract. Sort
 * picks from the popup go back into the same helper, and game picks go out through
 * GameSelectionContract. bindFilters must run before the sort or filter controls are used, since
 * filterHelper is lateinit and is only assigned there.
 */
package com.netease.buff.market.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.buff.core.model.config.Game
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterCategory
import com.netease.buff.databinding.PopupTextItemBinding
import com.netease.buff.databinding.SwitchGamePopupItemBinding
import com.netease.buff.databinding.UserListingToolbarBinding
import filtering.FilterHelperContract
import app.market.filterconfig.FilterCategoryWrapper
import com.netease.buff.core.PersistentConfig
import popup.PopupMenuHelper
import com.netease.buff.R
import app.listing.router.PickerNavigator as FilterRouter
import qe.AppSession
import extensions.asLaunchable
import extensions.color
import util.dpToPx
import extensions.drawable
import extensions.hide
import extensions.isAttached
import util.layoutInflater
import extensions.loadImage
import extensions.onClick
import extensions.runDelayed
import extensions.setCompoundDrawablesSized
import extensions.show
import extensions.string
import extensions.formatString as stringFormatted

/**
 * Toolbar for the user listing page with game switch, sort and filter controls.
 */
class UserListingToolbar(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Callback the host implements to learn which game id the user picked from the game popup.
     */
    interface GameSelectionContract {
        fun onGameSelected(gameId: String)
    }

    /**
     * Reading this before bindFilters assigns it throws, because it is lateinit.
     */
    private lateinit var filterHelper: FilterHelper
    /**
     * mutate() gives this drawable its own state, so the color filter does not tint other uses of
     * the same resource; this copy marks filters left at their defaults.
     */
    private val inactiveFilterIcon = drawable(R.drawable.ic_filter_indicator).mutate().apply {
        colorFilter = PorterDuffColorFilter(color(R.color.filter_inactive), PorterDuff.Mode.SRC_ATOP)
    }
    /**
     * The same icon in the active color, shown once the filter result differs from the defaults.
     */
    private val activeFilterIcon = drawable(R.drawable.ic_filter_indicator).mutate().apply {
        colorFilter = PorterDuffColorFilter(color(R.color.filter_active), PorterDuff.Mode.SRC_ATOP)
    }

    private var filterContract: FilterHelperContract? = null
    /**
     * Read once at construction; the game popup and the id lookups in bindFilters and selectGame
     * all search this list.
     */
    private var games = PersistentConfig.appConfigOrDefault.appDataConfig.visibleGames
    /**
     * Starts as the game matching the current session, or null when that id is not among the
     * visible games.
     */
    private var selectedGame: Game? = games.find { it.id == AppSession.currentGame() }
    private var selectedSortChoice: Choice? = null
    private var toolbarContract: GameSelectionContract? = null
    /**
     * Filled by bindFilters from the sort category with trimmed names; the filter callback maps a
     * "sort_by" value back to one of these.
     */
    private val sortChoices = mutableListOf<Choice>()
    private val unspecifiedSortOrderText by lazy { string(R.string.sort_order_unspecified) }

    /**
     * Inflated with this view as parent, so the bound children live inside this ConstraintLayout.
     */
    val binding = UserListingToolbarBinding.inflate(layoutInflater, this)

    /**
     * Bind filters to the toolbar
     */
    fun bindFilters(
        filterContract: FilterHelperContract,
        categoryWrappers: Pair<String, List<FilterCategoryWrapper>>?,
        gameId: String,
        toolbarContract: GameSelectionContract,
        initialSortOptions: FilterCategory?
    ) {
        // An unknown game id returns at once, leaving the toolbar unbound and filterHelper
        // unassigned.
        val game = games.find { it.id == gameId } ?: return
        this.selectedGame = game

        // Use provided filters or empty list if null (which will hide the filter button)
        val finalCategoryWrappers = categoryWrappers?.second ?: emptyList()

        // 14dp, used as both the width and the height of the filter icon in every state.
        val padding = resources.dpToPx(14)
        this.filterContract = filterContract
        this.toolbarContract = toolbarContract

        // Initialize FilterHelper with the final category wrappers
        filterHelper = FilterHelper(object : FilterHelperContract {
            override fun isActive(): Boolean {
                return filterContract.isActive()
            }

            override fun onSearch(resultPriceRange: String?, result: Map<String, String>) {
                // Defaults are fetched on each result, so the comparison below uses the helper's
                // current categories.
                val defaultResult = filterHelper.getDefaultFilters()

                // Sync the selected sort choice, or leave sort_by out of the comparison when there is no sort_by category
                var resultWithSortBy = result.toMutableMap()
                // With a sort_by category, the result's value picks the matching choice, else the
                // first; a missing sort_by value matches the choice whose value is null, if there
                // is one.
                val item = filterHelper.filterCategoryWrappers.find { it.filterCategory.key == "sort_by" }
                if (item != null) {
                    val newSortBy = result["sort_by"]
                    val newSortByChoice = sortChoices.find { it.value == newSortBy }
                    (newSortByChoice ?: sortChoices[0]).let {
                        setSelectedSortChoice(it)
                    }
                } else {
                    // Without a sort_by category the key is dropped, so a sort value alone cannot
                    // mark the filter as active.
                    resultWithSortBy = resultWithSortBy.filterKeys { it != "sort_by" }.toMutableMap()
                }
                // Map equality compares every key and value, so any entry differing from its
                // default, a changed sort_by included, switches the button to the active color and
                // icon.
                if (resultWithSortBy != defaultResult) {
                    binding.filter.setTextColor(color(R.color.filter_active))
                    binding.filter.setCompoundDrawablesSized(right = activeFilterIcon, width = padding, height = padding)
                } else {
                    binding.filter.setTextColor(color(R.color.filter_inactive))
                    binding.filter.setCompoundDrawablesSized(right = inactiveFilterIcon, width = padding, height = padding)
                }

                // The caller gets the unmodified result, sort_by included, with a null price
                // range.
                filterContract.onSearch(null, result)
            }
        }, finalCategoryWrappers, gameId)

        // If no filters available, hide the filter button
        if (finalCategoryWrappers.isEmpty()) {
            // With no categories the button is hidden and gets no click handler here.
            binding.filter.hide()
        } else {
            binding.filter.show()
            // A neutral third tint for the first display; the callback later swaps in the active
            // or inactive icon.
            val filterIcon = drawable(R.drawable.ic_filter_indicator).mutate().apply {
                colorFilter = PorterDuffColorFilter(color(R.color.filter_icon), PorterDuff.Mode.SRC_ATOP)
            }
            binding.filter.setCompoundDrawablesSized(right = filterIcon, width = padding, height = padding)
            binding.filter.isSelected = false
            binding.filter.onClick {
                // Opens the picker with the button and this toolbar's helper, whose onSearch above
                // handles the outcome.
                FilterRouter.openFilter(context.asLaunchable(), FilterRouter.FilterArgs(binding.filter, filterHelper))
            }
        }

        // Setup sort options
        if (initialSortOptions != null && initialSortOptions.groups.isNotEmpty() && initialSortOptions.groups[0].choices.isNotEmpty()) {
            // Cleared first so a repeated bindFilters call does not duplicate choices.
            sortChoices.clear()
            initialSortOptions.groups.forEach {
                it.choices.forEach {choice ->
                    sortChoices.add(choice.copy(name = choice.name.trim()))
                }
            }
            // The choice whose value is null counts as the default, so sort_by maps to null for
            // it. Otherwise the first choice is used.
            val defaultSortChoice = sortChoices.find { it.value == null }
            // Example: choices with values null, "asc", "desc" pick the null one; choices with
            // values "a", "b" pick "a".
            selectedSortChoice = defaultSortChoice ?: sortChoices[0]
            // Seeds the helper's sort_by with the chosen value before the popup is set up.
            filterHelper.updateFiltersAndRelatedChoices(context, mapOf("sort_by" to selectedSortChoice!!.value), false)
            showSortOptions(sortChoices)
        } else {
            // Without usable sort options the sort control is hidden and sortChoices keeps
            // whatever it held before.
            binding.sortByPrice.hide()
        }

        // Setup game selection
        binding.gameIcon.loadImage(
            url = game.iconUrl
        )
        // "..." stands in until setCountText supplies the count.
        binding.sortByGame.text = stringFormatted(R.string.user_listing_count, "...")
        binding.sortByGame.setOnClickListener {
            // Passes the game bound here, so the popup keeps highlighting it after another pick
            // until bindFilters runs again.
            showGamePopup(game, it)
        }

        // Initialize the filter helper
        filterHelper.updateFiltersAndRelatedChoices(context, filterHelper.getDefaultFilters())
    }

    /**
     * Show sort options in popup menu
     */
    private fun showSortOptions(items: List<Choice>) {
        // Falls back to the unspecified text when no choice is selected.
        binding.sortByPrice.text = selectedSortChoice?.name ?: unspecifiedSortOrderText
        binding.sortByPrice.onClick {
            // The items shown are the list captured when this click handler was set.
            PopupMenuHelper.show(
                context,
                items = items,
                onItemViewCreated = { view, choice, popupWindow ->
                    val sortBinding = PopupTextItemBinding.bind(view)
                    sortBinding.text.text = choice.selectedName ?: choice.name
                    sortBinding.text.setBackgroundColor(
                        if (choice.value == selectedSortChoice?.value) color(R.color.popup_item_selected)
                        else color(R.color.popup_item_background)
                    )
                    sortBinding.text.setPaddingRelative(
                        sortBinding.text.paddingStart,
                        sortBinding.text.paddingTop,
                        resources.dpToPx(48),
                        sortBinding.text.paddingBottom
                    )

                    sortBinding.root.onClick {
                        // Picking the already selected value only closes the popup.
                        if (selectedSortChoice?.value != choice.value) {
                            selectedSortChoice = choice
                            filterHelper.updateFiltersAndRelatedChoices(
                                context,
                                mapOf("sort_by" to choice.value)
                            )
                            // The label is set directly here rather than through
                            // setSelectedSortChoice.
                            binding.sortByPrice.text = choice.name
                        }
                        popupWindow.dismiss()
                    }
                },
                anchor = binding.sortByPrice,
                popupGravity = Gravity.BOTTOM or Gravity.START,
                anchorGravity = Gravity.TOP or Gravity.START
            )
        }
    }

    /**
     * Show game selection popup
     */
    private fun showGamePopup(currentGame: Game, view: View) {
        val anchor = binding.sortByGame
        PopupMenuHelper.show(
            context,
            items = games,
            itemLayoutID = R.layout.switch_game_popup_item,
            onItemViewCreated = { view, game, popupWindow ->
                val gameBinding = SwitchGamePopupItemBinding.bind(view)
                gameBinding.switchGamePopupItemGameIcon.loadImage(
                    url = game.iconUrl
                )
                gameBinding.switchGamePopupItemGameName.text = game.name
                gameBinding.root.setBackgroundColor(
                    color(
                        if (currentGame.appId == game.appId) R.color.popup_item_selected else R.color.popup_item_background
                    )
                )
                gameBinding.root.onClick {
                    // The host is told before the popup closes.
                    selectGame(game.id)
                    // Closes 150 ms after the pick, and only if the row is still attached, so a
                    // popup already torn down is left alone.
                    runDelayed(150L) {
                        if (gameBinding.root.isAttached()) {
                            popupWindow.dismiss()
                        }
                    }
                }
            },
            anchor = anchor,
            popupGravity = Gravity.BOTTOM or Gravity.START,
            anchorGravity = Gravity.TOP or Gravity.START,
            yOffset = -binding.sortByGame.width / 3,
            xOffset = 0,
            useWidthFraction = true,
            popupWidthFraction = 0.4f,
            heightFraction = 0f
        )
    }

    /**
     * Select a game. Will trigger the [GameSelectionContract.onGameSelected] callback.
     */
    private fun selectGame(gameId: String) {
        // Ids not in games are ignored and the contract is not called.
        val game = games.find { it.id == gameId } ?: return
        this.selectedGame = game
        // Before bindFilters the contract is null and nothing is notified.
        toolbarContract?.onGameSelected(gameId)
    }

    /**
     * Set the selected sort choice
     */
    fun setSelectedSortChoice(sortChoice: Choice?) {
        // Also called from the filter callback; null shows the unspecified text.
        selectedSortChoice = sortChoice
        binding.sortByPrice.text = selectedSortChoice?.name ?: unspecifiedSortOrderText
    }

    /**
     * Set the count text
     */
    fun setCountText(count: String) {
        // Replaces the "..." placeholder set in bindFilters.
        binding.sortByGame.text = stringFormatted(R.string.user_listing_count, count)
    }
}

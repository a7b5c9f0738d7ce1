/*
 * A market toolbar view that holds a game switcher, a filter button and a sort button. bindFilters
 * must run first: it chooses the game, wraps the caller's FilterContract in a FilterHelper,
 * collects the sort choices and then reapplies the default filters. Every search that goes through
 * the wrapper recolours the filter button by comparing the filters with the helper's defaults.
 * When a sort_by category exists, the search also updates the sort button, and then it is passed
 * on to the caller. A game picked in the popup goes through selectGame to the listener, and a sort
 * pick changes the helper's sort_by filter.
 */
package app.badge

import filtering.FilterHelperContract as FilterContract
import util.asActivityLaunchable
import util.dpToPx
import extensions.formatString
import extensions.getColorCompat
import extensions.getDrawableCompat
import util.getString
import extensions.hide
import extensions.inflater
import extensions.isAttached
import extensions.loadImage
import extensions.onClick
import extensions.runDelayed
import extensions.setDrawables
import extensions.show
import setting.GameSettingsHelper
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updatePaddingRelative
import com.netease.buff.databinding.ChoiceItemBinding
import com.netease.buff.databinding.PopupItemBinding
import com.netease.buff.databinding.ToolbarBinding
import app.game.GameConfig
import app.listing.router.PickerNavigator
import app.market.filterconfig.FilterCategoryWrapper
import com.netease.buff.R
import app.ui2.PopupHelper
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.Game
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterCategory
import order.OrderType

/**
 * orderTypeForSellAndRent decides which games the game popup offers and which game ids bindFilters
 * and selectGame accept.
 */
class FilterToolbar(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val orderTypeForSellAndRent: OrderType
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * selectGame calls this with the game's id, and only after that id is found in games.
     */
    interface GameSelectListener {
        fun onGameSelected(newGame: String)
    }

    /**
     * Inflated when the view is constructed, so every child view exists before any bind call.
     */
    val binding: ToolbarBinding = ToolbarBinding.inflate(inflater(), this)

    /**
     * Lazy fallback text for the sort button when no choice is selected.
     */
    private val unspecifiedSortOrderText by lazy {
        getString(R.string.market_unspecified_sort_order)
    }

    /**
     * mutate() gives this copy its own drawable state, so its grey tint does not leak into
     * activeFilterIcon or other users of the resource.
     */
    private val defaultFilterIcon: Drawable = getDrawableCompat(R.drawable.inspection_product_header_filter_icon).mutate().apply {
        setColorFilter(PorterDuffColorFilter(getColorCompat(R.color.colorTextUnspecified), PorterDuff.Mode.SRC_ATOP))
    }

    /**
     * Blue variant, shown while the current filters differ from the defaults.
     */
    private val activeFilterIcon: Drawable = getDrawableCompat(R.drawable.inspection_product_header_filter_icon).mutate().apply {
        setColorFilter(PorterDuffColorFilter(getColorCompat(R.color.colorBlue), PorterDuff.Mode.SRC_ATOP))
    }

    var filterContract: FilterContract? = null
    private var gameSelectListener: GameSelectListener? = null

    /**
     * For SELL this is every configured game. For RENT only games whose rent setting is enabled
     * are kept, and a null result from isEnabled counts as disabled. Being lazy, the list is
     * computed once on first use.
     */
    private val games: List<Game> by lazy {
        when (orderTypeForSellAndRent) {
            OrderType.SELL -> GameConfig.games
            OrderType.RENT -> {
                GameConfig.games.filter {
                    GameSettingsHelper.isEnabled(UserInfoConfigStore.allowRentConfig, it.id) == true
                }
            }
        }
    }

    /**
     * Set only by bindFilters. Sort and filter clicks read it, so they must not fire before
     * binding.
     */
    private lateinit var filterHelper: FilterHelper

    /**
     * Holds the choices from every group of the sort category, with names trimmed. It is cleared
     * and refilled on each bind.
     */
    private val sortChoices = mutableListOf<Choice>()

    private var selectedSortChoice: Choice? = null

    private var selectedGame = GameConfig.currentGame

    /**
     * Game rows are highlighted by comparing item.code with the game captured when bindFilters
     * ran. The popup is shifted left by a third of the anchor's width.
     */
    private fun onSortByGameClick(game: Game, view: View) {
        val layout = R.layout.popup_listing_avatar_icon
        PopupHelper.showPopup(context = context, anchor = binding.sortByGame, popupLayoutResId = layout, items = games, bindItemView = { popupView, item, popupWindow ->
            with(PopupItemBinding.bind(popupView)) {
                switchGamePopupItemGameIcon.loadImage(item.iconUrl, null)
                switchGamePopupItemGameName.text = item.name
                root.setBackgroundColor(getColorCompat(
                    if (game.code == item.code) R.color.colorCategoryActive else R.color.transparent))
                root.onClick {
                    selectGame(item.id)

                    // Dismissal waits 150 ms and is skipped if the row is no longer attached by
                    // then.
                    runDelayed(150L) {
                        if (root.isAttached()) {
                            popupWindow.dismiss()
                        }
                    }
                }
            }
        }, gravity = Gravity.START or Gravity.BOTTOM, anchorGravity = Gravity.START or Gravity.TOP, xOff = -binding.sortByGame.width/3, yOff = 0, dimBackground = true, dimAmount = 0.4f, elevation = 0f
        )
    }

    fun bindFilters(
        filterContract: FilterContract,
        filterConfig: Pair<String, List<FilterCategoryWrapper>>?,
        gameId: String,
        toolbarContract: GameSelectListener,
        sortByFilterCategory: FilterCategory?
    ) {
        // An id missing from games (for example a RENT toolbar given a game whose renting is
        // disabled) returns before anything is bound.
        val game = games.find{it.id == gameId} ?: return
        selectedGame = game

        // A null config becomes gameId paired with an empty list, and an empty list hides the
        // filter button below.
        val tempFilter = filterConfig ?: (gameId to emptyList())

        val drawablePadding = resources.dpToPx(14)
        this.filterContract = filterContract
        this.gameSelectListener = toolbarContract

        filterHelper = FilterHelper(object : FilterContract {
            override fun isActive(): Boolean {
                return filterContract.isActive()
            }

            override fun onSearch(s: String?, filters: Map<String, String>) {
                // Example: filters {sort_by=price.asc, x=1}. With no sort_by category, sort_by is
                // dropped and {x=1} is compared with the defaults. With a sort_by category, the
                // sort button shows the matching choice, or the first one, and sort_by stays in
                // the comparison.
                val defaultFilters = filterHelper.getDefaultFilters()
                var map = filters.toMap()
                // A sort_by category drives the sort button; otherwise sort_by is ignored when comparing to defaults
                if (filterHelper.filterCategoryWrappers.any { it.category.key == "sort_by" }) {
                    val sortBy = filters["sort_by"]
                    val choice = sortChoices.find { it.value == sortBy } ?: sortChoices[0]
                    showSortChoice(choice)
                } else {
                    map = map.filterKeys { it != "sort_by" }.toMap()
                }
                if( map != defaultFilters){
                    binding.filter.setTextColor(getColorCompat(R.color.colorBlue))
                    binding.filter.setDrawables(
                        drawableEnd = activeFilterIcon,
                        drawablePadding = drawablePadding,
                        compoundPadding = drawablePadding
                    )

                }else{
                    binding.filter.setTextColor(getColorCompat(R.color.colorTextUnspecified))
                    binding.filter.setDrawables(
                        drawableEnd = defaultFilterIcon,
                        drawablePadding = drawablePadding,
                        compoundPadding = drawablePadding
                    )
                }
                // Passes on the original filters, sort_by included, with null search text. The
                // trimmed map is used only for the button colour.
                filterContract.onSearch(null, filters)
            }
        }, tempFilter.second, gameId)
        if (tempFilter.second.isEmpty()) {
            binding.filter.hide()
        } else {
            binding.filter.show()
            // This first tint is a fresh grey drawable, separate from the two cached icons. The
            // first search through the wrapper replaces it.
            binding.filter.setDrawables(
                drawableEnd = getDrawableCompat(R.drawable.inspection_product_header_filter_icon).mutate().apply {
                    colorFilter = PorterDuffColorFilter(
                        getColorCompat(R.color.colorTextSecondary),
                        PorterDuff.Mode.SRC_ATOP
                    )
                },
                drawablePadding = drawablePadding,
                compoundPadding = drawablePadding
            )
            binding.filter.isSelected = false


            binding.filter.onClick {
                PickerNavigator.openFilter(
                    context.asActivityLaunchable(),
                    PickerNavigator.FilterArgs(triggeringView = binding.filter, filterHelper = filterHelper),
                )
            }
        }

        // The sort button is hidden when the category is missing, has no groups, or its first
        // group has no choices. Otherwise choices from all groups are collected.
        if (sortByFilterCategory == null ||
            sortByFilterCategory.groups.isEmpty() ||
            sortByFilterCategory.groups[0].choices.isEmpty()){
            binding.sortByPrice.hide()
        }else{
            sortChoices.clear()
            sortByFilterCategory.groups.forEach { optionGroup->
                optionGroup.choices.forEach { choice ->
                    sortChoices.add(choice.copy(name = choice.name.trim()))
                }
            }
            // A choice with a null value is preferred as the starting selection, otherwise the
            // first one is used. Example: [Default(null), Price(price.asc)] selects Default and
            // seeds sort_by to null without searching.
            selectedSortChoice = sortChoices.firstOrNull{it.value == null} ?: sortChoices[0]
            filterHelper.updateFiltersAndRelatedChoices(context, mapOf("sort_by" to selectedSortChoice!!.value), performSearch = false)
            bindSortByPrice(sortChoices)
            binding.sortByPrice.show()
        }

        with(binding){
            gameIcon.loadImage(game.iconUrl, null, crossFade = false, circle = true, dontAnimate = true)
            // Placeholder count until a caller supplies the real one through setGameCount.
            setGameCount("...")// set placeholder
            with(sortByGame) {
                setOnClickListener {
                    onSortByGameClick(game, it)
                }
            }
        }


        // Last step of binding: the helper's default filters are reapplied. Unlike the sort_by
        // seed, this call does not pass performSearch = false.
        val resetDefaultFilter = filterHelper.getDefaultFilters()
        filterHelper.updateFiltersAndRelatedChoices(context, resetDefaultFilter)
    }

    /**
     * @param choices Options shown in the sort popup.
     */
    fun bindSortByPrice(choices: List<Choice>){
        // The button text reflects the selection at bind time. The click listener keeps the
        // choices list it was given.
        with(binding.sortByPrice){
            val selectedOptionName = selectedSortChoice?.name ?: unspecifiedSortOrderText
            text = selectedOptionName
            onClick {
                PopupHelper.showPopup(
                    context = this@FilterToolbar.context,
                    items = choices,
                    bindItemView = { popupView, choice, popupWindow ->
                        val itemBinding = ChoiceItemBinding.bind(popupView)
                        itemBinding.text.text = choice.displayName ?: choice.name
                        itemBinding.text.setBackgroundColor(
                            if (choice.value == selectedSortChoice?.value) this@FilterToolbar.getColorCompat(R.color.colorCategoryActive)
                            else this@FilterToolbar.getColorCompat(R.color.transparent)
                        )
                        itemBinding.text.updatePaddingRelative(end = this@FilterToolbar.resources.dpToPx(48))
                        itemBinding.root.onClick {
                            // Picking the current choice only closes the popup. Any other choice
                            // updates selectedSortChoice, the helper's sort_by filter and the
                            // button text.
                            if (selectedSortChoice?.value != choice.value){//isn't same
                                selectedSortChoice = choice
                                filterHelper.updateFiltersAndRelatedChoices(this@FilterToolbar.context, mapOf("sort_by" to choice.value))
                                // The button shows name, while popup rows prefer displayName.
                                binding.sortByPrice.text = choice.name
                            }
                            popupWindow.dismiss()
                        }
                    },
                    anchor = binding.sortByPrice,
                    gravity = Gravity.START or Gravity.BOTTOM,
                    anchorGravity = Gravity.START or Gravity.TOP
                )
            }
        }
    }

    /**
     * select from [gameName] in [games]
     */
    fun selectGame(gameName: String){
        // An unknown id leaves selectedGame unchanged and does not notify the listener.
        selectedGame = games.find{it.id == gameName}?:return
        gameSelectListener?.onGameSelected(gameName)
    }

    /**
     * @param count Count shown in the game title.
     */
    fun setGameCount(count: String){
        // Writes the count into the formatted game title. bindFilters calls this with "..." first.
        binding.sortByGame.text = formatString(R.string.market_gameNameToolbarMarketSubTitle, count)
    }

    /**
     * Changes only the displayed selection and leaves the filter helper alone. The onSearch
     * wrapper calls this to keep the button in sync.
     */
    fun showSortChoice(choice: Choice?) {
        selectedSortChoice = choice
        binding.sortByPrice.text = selectedSortChoice?.name?: unspecifiedSortOrderText
    }
}

/*
 * Edits a price range filter through two text inputs and a grid of preset ranges, and keeps both
 * in step with a PriceRangeFilter. bind fills the inputs from the filter and takes the first
 * choice of the min and max groups as templates. It also builds a separate helper page that holds
 * only the preset groups for the grid. Typing runs validateInputs, which either delays an error by
 * a one-second debounce or writes prices and choices back into the filter, reselects the matching
 * preset and tells the listener without searching. Tapping a preset goes through HelperContract,
 * which rewrites the inputs, so the same validation path then runs.
 */
package com.netease.buff.market.filters.ui.price

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.market.filters.ui.text.TextChoicesAdapter as FilterChoiceAdapter
import app.like.CurrencyFormatter
import app.market.filterconfig.FilterCategoryWrapper
import app.market.filterconfig.findChoice
import com.netease.buff.R
import app.search.filter.FilterChoiceListener
import util.getString
import extensions.hide
import extensions.onClick
import extensions.show
import extensions.toPriceString
import com.netease.buff.market.filters.ui.text.ChoiceItemDecoration
import com.netease.buff.market.filters.ui.text.TextChoicesAdapter
import com.netease.buff.market.filters.ui.text.TextChoicesView
import com.netease.buff.market.search.filter.AssetFilterPageInfo as BasicFilterPageInfo
import com.netease.buff.market.search.filter.FilterPageInfo
import com.netease.buff.market.search.filter.PriceRangeFilter
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterGroup
import com.netease.buff.userCenter.model.CurrencyInfo
import com.netease.buff.databinding.ChoiceItemBinding
import com.netease.buff.databinding.PriceRangeTrendsBinding
import ui.dialog.PriceInputFilter

class PriceRangeTrendsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated lazily into this layout on first access, which happens in init, so the child views
     * exist before bind runs.
     */
    private val binding by lazy { PriceRangeTrendsBinding.inflate(LayoutInflater.from(context), this) }
    /**
     * Listener given to the preset grid adapter, so preset taps reach HelperContract rather than
     * the outer listener.
     */
    private val helperContract by lazy { HelperContract(this) }
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        // Runs with showErrorImmediately left false, so an invalid entry shows no error at once
        // and schedules the debounced recheck instead.
        override fun afterTextChanged(s: Editable?) {
            validateInputs()
        }
    }

    // 1000ms后验证
    private val debounceDelayMs = 1000L
    /**
     * Posted by validateInputs after debounceDelayMs. Each new invalid edit removes and reposts
     * it, so the error appears only after one second without typing.
     */
    private val validateRunnable = Runnable { validateInputs(showErrorImmediately = true) }

    /**
     * Never added to the layout; it is only passed to TextChoicesView.calculateColumnCount in bind
     * to size the grid.
     */
    private val textView = ChoiceItemBinding.inflate(LayoutInflater.from(context)).textView
    /**
     * Keys of the min and max groups, set in bind and read by validateInputs and HelperContract,
     * so calling either before bind throws.
     */
    private lateinit var minChoiceKey: String
    private lateinit var maxChoiceKey: String
    private lateinit var filterPageInfo: PriceRangeFilter
    /**
     * Outer listener; it stays null until bind, and validateInputs skips the notification while it
     * is null.
     */
    private var contract: FilterChoiceListener? = null

    init {
        clipChildren = true
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        binding.run {
            minPriceInput.filters = arrayOf(PriceInputFilter.percentInputPattern)
            maxPriceInput.filters = arrayOf(PriceInputFilter.percentInputPattern)
            // Emptying both inputs fires the watcher once bind has attached it, so validateInputs
            // stores null prices and empty choice sets; the preset selection is then wiped
            // directly and the grid redrawn.
            clear.onClick {
                val minText = minPriceInput.text.toString()
                minPriceInput.setText("")
                maxPriceInput.setText("")
                val adapter = searchChoiceGrids.adapter
                val choicesAdapter = adapter as? TextChoicesAdapter
                choicesAdapter?.run {
                    this.filterPageInfo.choicesByFilterKey.clear()
                    notifyDataSetChanged()
                }
                // Focus returns to the min input only when it held text before clearing.
                if (!minText.isBlank()) {
                    minPriceInput.requestFocus()
                }
            }
        }

        // The currency label is shown, as the symbol in parentheses, only when the current
        // currency is not the default one.
        CurrencyFormatter.currencyInfo.let { currentCurrency ->
            if (currentCurrency.code == CurrencyInfo.defaultCurrencyCode()) {
                binding.currencyTextView.hide()
            } else {
                binding.currencyTextView.show()
                binding.currencyTextView.text = "(${currentCurrency.symbol})"
            }
        }
    }

    fun bind(filterCategoryWrapper: FilterCategoryWrapper, contract: FilterChoiceListener, filterPageInfo: PriceRangeFilter, minChoiceKey: String, maxChoiceKey: String, contentWidth: Int, contentHeight: Int) {
        this.filterPageInfo = filterPageInfo
        this.contract = contract
        // hide the title when it is blank
        val title = filterCategoryWrapper.filterCategoryConfig.title ?: filterCategoryWrapper.filterCategory.title
        if (title.isBlank()) {
            binding.searchChoicesTitle.hide()
        } else {
            binding.searchChoicesTitle.show()
            binding.searchChoicesTitle.text = title
        }

        this.minChoiceKey = minChoiceKey
        this.maxChoiceKey = maxChoiceKey
        // Each matching group gives its first choice as a template whose value is later replaced
        // with the typed price; a matching group with no choices would throw here.
        filterCategoryWrapper.filterCategory.groups.forEach { group ->
            group.key.let { key ->
                if (key == minChoiceKey) {
                    minChoice = group.choices[0] // only one range selection
                } else if (key == maxChoiceKey) {
                    maxChoice = group.choices[0]
                }
            }
        }

        contract.let {
            val filterInputMin = filterPageInfo.choicesByFilterKey[minChoiceKey]?.firstOrNull()
                ?.value
            val filterInputMax = filterPageInfo.choicesByFilterKey[maxChoiceKey]?.firstOrNull()
                ?.value

            // A price stored on the filter wins; otherwise the stored choice value is converted
            // with formatPriceStringAsCurrency, and with neither the input stays empty.
            val showMin = filterPageInfo.getMinPrice() ?: (if (filterInputMin != null) {
                CurrencyFormatter.formatPriceStringAsCurrency(filterInputMin)
            } else {
                ""  // 最小值默认空
            })
            val showMax = filterPageInfo.getMaxPrice() ?: (if (filterInputMax != null) {
                CurrencyFormatter.formatPriceStringAsCurrency(filterInputMax)
            } else {
                ""  // 最大值默认空
            })
            // The watcher is detached while the texts are set, so filling the inputs does not run
            // validateInputs and write back to the filter; removing it first also stops a rebind
            // from attaching it twice.
            binding.minPriceInput.removeTextChangedListener(textWatcher)
            binding.maxPriceInput.removeTextChangedListener(textWatcher)
            binding.minPriceInput.setText(showMin)
            binding.maxPriceInput.setText(showMax)

            binding.minPriceInput.addTextChangedListener(textWatcher)
            binding.maxPriceInput.addTextChangedListener(textWatcher)

            // Only groups keyed price_range_helper become presets; with none, the grid is hidden
            // and bind returns before building an adapter.
            val trendGroups: List<FilterGroup> = filterCategoryWrapper.filterCategory.groups.filter { it.key == "price_range_helper" }.toList()
            if (trendGroups.isEmpty()) {
                binding.searchChoiceGrids.hide()
                return
            } else {
                binding.searchChoiceGrids.show()
            }

            // The helper category is a copy holding only the rebuilt preset groups, so the grid's
            // page info never contains the min and max groups.
            val helperCategoryWrapper = filterCategoryWrapper.copy(filterCategory = filterCategoryWrapper.filterCategory.copy(groups = buildPriceGroups(trendGroups).toMutableList()))

            val helperPageInfo = BasicFilterPageInfo(filterPageInfo.id, helperCategoryWrapper)
            // Preselects the preset whose value equals the current min,max pair.
            applyPriceRange(filterPageInfo, helperPageInfo)

            // The column count is measured against the width left after the grid's horizontal
            // padding and the height left after the title's minimum height.
            TextChoicesView.calculateColumnCount(filterCategoryWrapper.filterCategory, textView, contentWidth - binding.searchChoiceGrids.run { paddingStart + paddingEnd }, contentHeight - binding.searchChoicesTitle.minHeight).let { columnCount ->
                val layoutManager = GridLayoutManager(context, columnCount, RecyclerView.VERTICAL, false)
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Every preset takes exactly one cell.
                    override fun getSpanSize(position: Int): Int = 1
                }

                // The adapter works on helperPageInfo and reports taps to helperContract, keeping
                // preset state apart from the outer filter.
                val adapter = FilterChoiceAdapter(columnCount, helperContract, helperCategoryWrapper, context, binding.searchChoiceGrids, helperPageInfo)
                binding.searchChoiceGrids.run {
                    descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
                    this.layoutManager = layoutManager
                    this.adapter = adapter
                    // The old decoration is removed first, so rebinding does not stack gaps.
                    while (itemDecorationCount > 0) {
                        removeItemDecorationAt(0)
                    }
                    addItemDecoration(ChoiceItemDecoration(filterCategoryWrapper.filterCategory, TextChoicesView.horizontalGap, TextChoicesView.verticalGap, columnCount))
                }
            }
        }
    }

    /**
     * Templates from bind; null when the category has no group for that key, and then no choice is
     * written for that bound.
     */
    private var minChoice: Choice? = null
    private var maxChoice: Choice? = null

    // 验证输入并更新样式
    fun validateInputs(showErrorImmediately: Boolean = false) {
        // Checks min against 0 to 9.999999999E9 and max against 0.01 to 9.999999999E9 and against
        // min; blank or non-numeric text counts as no bound. An invalid bound shows an error only
        // when showErrorImmediately is set, otherwise it reschedules the debounced recheck; in
        // both cases the method returns before writing to the filter.
        with(binding) {
            val min = minPriceInput.text.toString()
            val max = maxPriceInput.text.toString()
            val minValue = min.toDoubleOrNull()
            val maxValue = max.toDoubleOrNull()
            // Both errors are cleared first, so a corrected field loses its old message even while
            // the other field is still wrong.
            minPriceInputLayout.error = null
            maxPriceInputLayout.error = null
            if (minValue != null && (minValue < 0.0 || minValue > 9.999999999E9)) {
                if (showErrorImmediately) {
                    minPriceInputLayout.error = this@PriceRangeTrendsView.getString(R.string.price_range_error, 0.0.toPriceString(), 9.999999999E9.toPriceString())
                } else {
                    removeCallbacks(validateRunnable)
                    postDelayed(validateRunnable, debounceDelayMs)
                }
                return
            }
            minPriceInputLayout.error = null

            // For min 20 and max 5, max fails here because it is below min.
            if (maxValue != null && (maxValue < 0.01 || maxValue > 9.999999999E9 || minValue != null && maxValue < minValue)) {
                if (showErrorImmediately) {
                    // With min focused, the message goes on min and caps it at max (0 to 5 in that
                    // example); otherwise it goes on max and starts at min or 0.01, whichever is
                    // larger (20 up to the limit).
                    if (minValue != null && maxValue < minValue && minPriceInput.isFocused) {
                        minPriceInputLayout.error = this@PriceRangeTrendsView.getString(R.string.price_range_error, 0.0.toPriceString(), maxValue.toPriceString())
                    } else {
                        maxPriceInputLayout.error = this@PriceRangeTrendsView.getString(
                            R.string.price_range_error,
                            (minValue ?: 0.01).coerceAtLeast(0.01).toPriceString(),
                            9.999999999E9.toPriceString()
                        )
                    }
                } else {
                    removeCallbacks(validateRunnable)
                    postDelayed(validateRunnable, debounceDelayMs)
                }
                return
            }
            maxPriceInputLayout.error = null
            // Both values passed, so a pending recheck is cancelled and cannot show a stale error
            // later.
            removeCallbacks(validateRunnable)

            // The choices get the text passed through formatDefaultPriceString, while setMinPrice
            // and setMaxPrice below receive the raw text.
            val updatedMin = if (minValue != null) {
                minChoice?.copy(value = CurrencyFormatter.formatDefaultPriceString(min))
            } else null
            val updatedMax = if (maxValue != null) {
                maxChoice?.copy(value = CurrencyFormatter.formatDefaultPriceString(max))
            } else null
            filterPageInfo.setCurrency(CurrencyFormatter.currencyInfo)

            filterPageInfo.setMinPrice(if (min.isBlank()) null else min)
            filterPageInfo.setMaxPrice(if (max.isBlank()) null else max)
            // Both keys are always written; a missing bound becomes an empty set, which replaces
            // any earlier choice instead of leaving it.
            filterPageInfo.choicesByFilterKey.putAll(
                mapOf(
                    minChoiceKey to (updatedMin?.let { mutableSetOf(it) } ?: mutableSetOf()), maxChoiceKey to (updatedMax?.let { mutableSetOf(it) } ?: mutableSetOf())
                )
            )

            val adapter = searchChoiceGrids.adapter
            val choiceAdapter = adapter as? FilterChoiceAdapter
            choiceAdapter?.run {
                // The preset value uses -1 for a missing bound, so min 10 with no max is compared
                // against the formatted 10 followed by ,-1; only a mismatch reselects and
                // refreshes the grid.
                val historyPriceRange = this.filterPageInfo.choicesByFilterKey["price_range_helper"]?.firstOrNull()?.value
                if (historyPriceRange != "${updatedMin?.value ?: -1},${updatedMax?.value ?: -1}") {
                    applyPriceRange(this@PriceRangeTrendsView.filterPageInfo, this.filterPageInfo)
                    refresh(this.filterPageInfo)
                }
            }

            // performSearch is false, so the listener receives the new values without starting a
            // search.
            contract?.onChoicesSelected(filterPageInfo, false)
        }
    }

    /**
     * Receives taps on the preset grid. The page info it gets is the helper page, whose last
     * price_range_helper choice holds a min,max pair with -1 meaning no bound.
     */
    private class HelperContract(private val view: PriceRangeTrendsView) : FilterChoiceListener {
        override fun onChoicesSelected(filterPageInfo: FilterPageInfo, performSearch: Boolean) {
            val currentSectionId = filterPageInfo.choicesByFilterKey["price_range_helper"]?.lastOrNull()?.value
            val sliderPrices = currentSectionId?.split(",") ?: arrayListOf()
            // Fewer than two parts, or a -1 part, leaves that bound null; for example -1,100 gives
            // no min and a max of 100.
            val min = if (sliderPrices.size < 2 || sliderPrices[0] == "-1") null else sliderPrices[0]
            val max = if (sliderPrices.size < 2 || sliderPrices[1] == "-1") null else sliderPrices[1]
            val minValue = min?.toDoubleOrNull()
            val maxValue = max?.toDoubleOrNull()
            val updatedMin = if (minValue != null && view.minChoice != null) {
                view.minChoice?.copy(value = min)
            } else null
            val updatedMax = if (maxValue != null && view.maxChoice != null) {
                view.maxChoice?.copy(value = max)
            } else null
            // These min and max choices go into the helper page passed in, not into the outer
            // filter, which validateInputs updates.
            filterPageInfo.choicesByFilterKey.putAll(
                mapOf(
                    view.minChoiceKey to (updatedMin?.let { mutableSetOf(it) } ?: mutableSetOf()), view.maxChoiceKey to (updatedMax?.let { mutableSetOf(it) } ?: mutableSetOf())
                )
            )

            // Setting the texts fires the attached watcher, so validateInputs writes the values
            // into the outer filter; a null text empties the input.
            view.binding.minPriceInput.setText(min)
            view.binding.maxPriceInput.setText(max)
            // This notification is sent whether or not validateInputs accepted the new texts.
            view.contract?.onChoicesSelected(view.filterPageInfo, false)
        }
    }

    /**
     * Fills each preset's name, a format pattern, with its bounds: one argument when one side is
     * -1, two when both are set. Choices whose value does not split into exactly two parts, or
     * whose sides are both -1, are dropped from the result.
     */
    fun buildPriceGroups(filterGroups: List<FilterGroup>): List<FilterGroup> {
        val newFilterGroups = arrayListOf<FilterGroup>()
        filterGroups.forEach { group ->
            val choices = mutableListOf<Choice>()
            // For a non-default currency each bound is converted by formatPriceStringAsCurrency,
            // and the value is rewritten to the converted pair, the same form applyPriceRange
            // builds when it looks up a preset.
            if (CurrencyFormatter.currencyInfo.code != CurrencyInfo.defaultCurrencyCode()) {
                // 多货币情况，选择价格范围要体现货币符号
                group.choices.forEach {
                    val prices = it.value?.split(",") ?: emptyList()
                    if (prices.size == 2) {
                        val min = if (prices[0] == "-1") null else prices[0]
                        val max = if (prices[1] == "-1") null else prices[1]
                        var minPriceString: String? = null
                        var maxPriceString: String? = null
                        if (min != null) {
                            minPriceString = CurrencyFormatter.formatPriceStringAsCurrency(min)
                        }
                        if (max != null) {
                            maxPriceString = CurrencyFormatter.formatPriceStringAsCurrency(max)
                        }

                        if (minPriceString == null && maxPriceString != null) {
                            choices.add(
                                it.copy(
                                    name = String.format(
                                        it.name, maxPriceString
                                    ), value = "-1,$maxPriceString"
                                )
                            )
                        } else if (minPriceString != null && maxPriceString == null) {
                            choices.add(
                                it.copy(
                                    name = String.format(
                                        it.name, minPriceString
                                    ), value = "$minPriceString,-1"
                                )
                            )
                        } else if (minPriceString != null && maxPriceString != null) {
                            choices.add(
                                it.copy(
                                    name = String.format(
                                        it.name, minPriceString, maxPriceString
                                    ), value = "$minPriceString,$maxPriceString"
                                )
                            )
                        }
                    }
                }
            } else {
                // 人民币，不需要区分货币符号,此时的value就是prices
                group.choices.forEach {
                    val prices = it.value?.split(",") ?: emptyList()
                    if (prices.size == 2) {
                        val min = if (prices[0] == "-1") null else prices[0]
                        val max = if (prices[1] == "-1") null else prices[1]
                        if (min == null && max != null) {
                            // For example, a name of Under %s with value -1,100 becomes Under 100
                            // and keeps its value unchanged.
                            choices.add(it.copy(name = String.format(it.name, max)))
                        } else if (min != null && max == null) {
                            choices.add(it.copy(name = String.format(it.name, min)))
                        } else if (min != null && max != null) {
                            choices.add(it.copy(name = String.format(it.name, min, max)))
                        }
                    }
                }
            }
            val newFilterGroup = group.copy(choices = choices)
            newFilterGroups.add(newFilterGroup)
        }
        return newFilterGroups
    }

    companion object {
        /**
         * Builds a min,max key from the parent's stored prices, or else from its min_price and
         * max_price choices converted by formatPriceStringAsCurrency, or else -1, and looks it up
         * among the child's choices. For example, min 10 with no max looks up 10,-1.
         */
        fun applyPriceRange(parentFilterPageInfo: PriceRangeFilter, childFilterPageInfo: FilterPageInfo) {
            val childMinPriceChoice = parentFilterPageInfo.choicesByFilterKey["min_price"]?.firstOrNull()
            val childMaxPriceChoice = parentFilterPageInfo.choicesByFilterKey["max_price"]?.firstOrNull()
            val mainCurrencyMinPrice = if (parentFilterPageInfo.getMinPrice() != null) {
                parentFilterPageInfo.getMinPrice()
            } else if (childMinPriceChoice?.value != null) {
                CurrencyFormatter.formatPriceStringAsCurrency(childMinPriceChoice.value!!)
            } else {
                "-1"
            }
            val mainCurrencyMaxPrice = if (parentFilterPageInfo.getMaxPrice() != null) {
                parentFilterPageInfo.getMaxPrice()
            } else if (childMaxPriceChoice?.value != null) {
                CurrencyFormatter.formatPriceStringAsCurrency(childMaxPriceChoice.value!!)
            } else {
                "-1"
            }
            val mainCurrencyPrice = "$mainCurrencyMinPrice,$mainCurrencyMaxPrice"
            val priceTrendChoice = childFilterPageInfo.filterCategoryWrapper.filterCategory.findChoice(mainCurrencyPrice)
            val newFilterPageInfoChoices = mutableMapOf<String, MutableSet<Choice>>()
            if (priceTrendChoice != null) newFilterPageInfoChoices["price_range_helper"] = mutableSetOf(priceTrendChoice)
            // Clearing before putAll drops every other key in the child, so the matching preset,
            // if any, becomes its only selection.
            childFilterPageInfo.choicesByFilterKey.clear()
            childFilterPageInfo.choicesByFilterKey.putAll(newFilterPageInfoChoices)
        }
    }
}

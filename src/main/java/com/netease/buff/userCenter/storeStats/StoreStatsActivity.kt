/*
 * Shows the current game's store sales statistics: a summary for a chosen period with growth
 * badges, and a daily line chart of either amount or sales count. Each load goes through the
 * presenter: onLoad stores a fresh session token and calls loadData, which runs StoreStatsRequest
 * off the UI thread. A response is ignored unless its token is still the latest one. A successful
 * response fills data, draws the chart through renderStats and fills the summary through
 * bindPeriod. The period menu and the two chart switches only re-render from the stored data and
 * never reload it.
 */
package com.netease.buff.userCenter.storeStats

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import android.widget.PopupWindow
import com.netease.buff.core.PersistentConfig
import chart.ChartMarkerView
import chart.PriceAxisRenderer
import chart.PriceScale
import chart.TimeAxis
import chart.TimeAxisRenderer
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.view.SwitchGamePopupView
import com.netease.buff.userCenter.model.CurrencyInfo
import com.netease.buff.userCenter.network.response.StoreStatsResponse
import helper.LoadingHelper
import adapter.BaseListAdapter
import ui.dialog.HighlightTextFormatter
import com.netease.buff.databinding.StoreStatsBinding
import com.netease.buff.databinding.StoreStatsPeriodItemBinding
import extensions.appendWithSpan
import extensions.appendWithSpans
import extensions.asyncIO
import util.dpToPx
import extensions.getColorCompat
import extensions.getDimenPx
import util.getString
import extensions.gone
import extensions.launchOnUI
import extensions.onClick
import extensions.rounded
import extensions.show
import app.like.CurrencyFormatter
import app.ui2.LineChartHelper
import price.PriceFormatter
import app.userCenter.request.StoreStatsRequest
import app.resources.ColorRes
import app.resources.DimenRes
import res.LayoutRes
import res.StringRes
import com.netease.buff.core.network.OkResult
import span.TagSpan
import statusbar.StatusBarHelper
import java.util.UUID
import kotlin.math.roundToLong
import java.util.Calendar

class StoreStatsActivity: BaseActivity() {

    companion object {

        /**
         * Puts no extras in the intent, so the screen always starts with no chosen period and in
         * amount mode.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, StoreStatsActivity::class.java)
        }
    }

    /**
     * Works with onGameSwitched below, which puts the presenter back into its loading state for
     * the newly chosen game.
     */
    override val monitorGameSwitch: Boolean = true

    override val titleResId: Int = StringRes.title_fragment_market_secondary

    private lateinit var binding: StoreStatsBinding

    /**
     * Set only when loadData gets an OkResult; bindPeriod reads it, so bindPeriod can run only
     * after a successful load.
     */
    private lateinit var data: StoreStatsResponse.Data

    /**
     * Null until a period is bound; once set, loadData keeps it on later reloads instead of
     * choosing a default.
     */
    private var period: Period? = null

    /**
     * Token of the most recent load; loadData drops any result whose token no longer matches.
     */
    private var session = ""

    /**
     * Lazy because it reads binding, which exists only after onCreate inflates it; each onLoad
     * makes a new UUID, so responses from earlier loads still in flight are discarded.
     */
    private val presenter: LoadingHelper by lazy {
        object : LoadingHelper(binding.loadingView, null, listOf(binding.brief, binding.chartView, binding.more, binding.emptyView, binding.countSwitch, binding.amountSwitch, binding.chartTop), null) {
            override fun onLoad() {
                val session = UUID.randomUUID().toString()
                this@StoreStatsActivity.session = session
                loadData(session)
            }
        }
    }

    /**
     * Selects whether renderStats plots amounts or counts; the value is kept across reloads
     * because renderStats reads it each time.
     */
    private var displayMode = DisplayMode.AMOUNT

    override fun onGameSwitched() {
        super.onGameSwitched()
        // Any response still arriving for the previous game carries an old session token and is
        // ignored once a new load begins.
        presenter.showLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StoreStatsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        StatusBarHelper.setLightStatusBar(window, false)

        presenter.showLoading()

        SwitchGamePopupView(activity, SwitchGamePopupView.GameSwitcherType.STORE, anchorView = binding.gameSwitch)

        // Builds a new popup on every tap, listing the five periods; picking one rebinds the
        // summary from the stored data without a network request.
        binding.more.onClick {
            val recyclerView = RecyclerView(activity)
            // The -2 values are the WRAP_CONTENT constant for both width and height, and true
            // makes the popup focusable.
            val popupMenu = PopupWindow(recyclerView, -2, -2, true)

            recyclerView.adapter = object : BaseListAdapter<Period>(listOf(Period.TODAY, Period.YESTERDAY, Period.WEEK, Period.MONTH, Period.OVERALL)) {
                override fun createViewHolder(view: View): BaseListAdapter.ViewHolder<Period> {
                    return object : BaseListAdapter.ViewHolder<Period>(view) {
                        private val itemBinding = StoreStatsPeriodItemBinding.bind(view)

                        override fun bind(position: Int, data: Period) {
                            // A full-width U+3000 space is appended after the label, which widens
                            // each row.
                            itemBinding.text.text = view.getString(data.menu) + "\u3000"
                            itemView.onClick {
                                period = data
                                bindPeriod(data)
                                popupMenu.dismiss()
                            }
                        }
                    }
                }

                override fun getItemLayout(position: Int): Int {
                    return LayoutRes.store_stats_period_item
                }
            }
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.setBackgroundColor(getColorCompat(ColorRes.popup_background))

            // The popup uses Gravity END, so x is an 8dp gap from the right edge; y is the
            // button's top on screen plus its height, so the menu opens just below it, e.g. top
            // 300px and height 120px give y = 420px.
            val srcLocation = IntArray(2)
            binding.more.getLocationOnScreen(srcLocation)
            val x = binding.more.resources.dpToPx(8)
            val y = srcLocation[1]
            popupMenu.showAtLocation(binding.more, Gravity.TOP or Gravity.END, x, y + binding.more.height)

            // Starting from alpha 0 makes the menu fade in as it appears.
            recyclerView.alpha = 0.0f
            recyclerView.animate().alpha(1.0f).start()
        }
    }

    /**
     * The request runs on the IO dispatcher and is awaited on the UI thread; the session check
     * must come before any view or data update, or a stale response could overwrite newer content.
     */
    private fun loadData(session: String) = launchOnUI {
        val result = asyncIO { StoreStatsRequest(PersistentConfig.currentGame).execute() }.await()
        // A newer request has been started in the meantime
        if (session != this@StoreStatsActivity.session) {
            return@launchOnUI
        }
        when (result) {
            is MessageResult -> presenter.showFailure(result)
            is OkResult<*> -> {
                // The response is cast from OkResult's untyped data, so this assumes the request
                // returns a StoreStatsResponse.
                data = (result.data as StoreStatsResponse).data
                presenter.showContent()
                // The chart is drawn from history before the summary is bound; bindPeriod depends
                // on data having been set just above.
                renderStats(data.history)
                // Early in the day with no records yet, yesterday is shown first
                bindPeriod(period ?: if (data.today.count == 0 && data.yesterday.count != 0) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = System.currentTimeMillis()
                    if (calendar.get(Calendar.HOUR_OF_DAY) <= 10) Period.YESTERDAY else Period.TODAY
                } else {
                    Period.TODAY
                })
            }
        }
    }

    /**
     * Pairs the period's totals with its growth figures; OVERALL has no growth, so both growth
     * views are hidden for it.
     */
    private fun bindPeriod(period: Period) {
        this.period = period
        val (amount, growth) = when (period) {
            Period.TODAY -> data.today to data.todayGrowth
            Period.YESTERDAY -> data.yesterday to data.yesterdayGrowth
            Period.WEEK -> data.week to data.weekGrowth
            Period.MONTH -> data.month to data.monthGrowth
            Period.OVERALL -> data.overall to null
        }

        binding.amountTitle.text = getString(period.amount)
        binding.amount.text = CurrencyFormatter.formatPriceStringAsCurrency(amount.amount)

        binding.countTitle.text = getString(period.count)
        binding.count.text = amount.count.toString()

        if (growth == null) {
            binding.amountGrowth.gone()
            binding.countGrowth.gone()
        } else {
            bindGrowth(growth.amount, getString(period.growth), binding.amountGrowth)
            bindGrowth(growth.count, getString(period.growth), binding.countGrowth)
        }
    }

    /**
     * A corner radius of 1000 on all eight corner values rounds the badge background into a pill
     * for any normal badge height; it is built once and reused for values of zero or more.
     */
    private val positiveDotDrawable by lazy {
        ShapeDrawable(RoundRectShape(FloatArray(8) { 1000f }, null, null)).apply {
            paint.color = 0xFF41A94C.toInt()
            paint.style = Paint.Style.FILL
        }
    }

    /**
     * Background for negative growth badges, with the same pill shape.
     */
    private val negativeDotDrawable by lazy {
        ShapeDrawable(RoundRectShape(FloatArray(8) { 1000f }, null, null)).apply {
            paint.color = 0xFFFF5353.toInt()
            paint.style = Paint.Style.FILL
        }
    }

    /**
     * Builds a three-line label: the period text, a thin spacer line, then a badge holding the
     * percentage, followed by a thin trailing spacer. The value is a fraction, and toInt truncates
     * it. For example, 0.129 becomes 12 and shows as "+ 12%", while -0.3 shows as " -30%".
     * Percentages above 100000 show the infinite-growth text instead. A null value hides the view.
     */
    private fun bindGrowth(value: Float?, periodLabel: String, view: TextView) {
        if (value != null) {
            view.show()
            val text = SpannableStringBuilder().apply {
                appendWithSpan(periodLabel)
                appendWithSpan("\n")

                // The 0.2 relative size shrinks this line so it acts as a small vertical gap
                // rather than a full blank line.
                appendWithSpan(" \n", RelativeSizeSpan(0.2f))
                run {
                    val up = value >= 0f
                    val percent = (value * 100).toInt()
                    val percentString = if (percent > 100000) {
                        getString(StringRes.text_store_stats_growth_infinite)
                    } else {
                        percent.toString()
                    }
                    val valueText = (if (up) "+" else "") + " $percentString%"

                    val dotDrawable = if (up) positiveDotDrawable else negativeDotDrawable

                    val color = getColorCompat(ColorRes.text_on_badge)
                    val spans = arrayOf<CharacterStyle>(
                        TagSpan(dotDrawable, text = valueText, textColor = color, textSize = getDimenPx(DimenRes.text_size_small) * 9 / 10, paddingH = resources.dpToPx(6), paddingV = resources.dpToPx(2)),
                        ForegroundColorSpan(getColorCompat(ColorRes.text_on_badge))
                    )
                    // The badge is drawn by TagSpan over a single space character, with the
                    // foreground color span applied to the same character.
                    appendWithSpans(" ", spans)
                }
                appendWithSpan("\n")
                appendWithSpan(" ", RelativeSizeSpan(0.2f))
            }

            view.text = text

        } else {
            view.gone()
        }
    }

    /**
     * Marks the active switch as not clickable and wires the other switch to flip displayMode and
     * redraw from the same history. It then turns each history entry into a timestamp and a
     * plotted value.
     */
    private fun renderStats(stats: Map<String, StoreStatsResponse.Amount>) {
        when(displayMode) {
            DisplayMode.AMOUNT -> {
                binding.countSwitch.onClick {
                    displayMode = DisplayMode.COUNT
                    renderStats(stats)
                }
                binding.amountSwitch.isClickable = false
                binding.amountSwitch.setTextColor(getColorCompat(ColorRes.switch_text_selected))
                binding.countSwitch.setTextColor(getColorCompat(ColorRes.switch_text_normal))
            }
            DisplayMode.COUNT -> {
                binding.amountSwitch.onClick {
                    displayMode = DisplayMode.AMOUNT
                    renderStats(stats)
                }
                binding.countSwitch.isClickable = false
                binding.countSwitch.setTextColor(getColorCompat(ColorRes.switch_text_selected))
                binding.amountSwitch.setTextColor(getColorCompat(ColorRes.switch_text_normal))
            }
        }

        val currencyInfo = PriceFormatter.currency

        // Amounts are multiplied by the current currency rate; for example, "12.5" at rate 7 gives
        // 87.5. An amount that does not parse, or a key that is not a number, makes the entry drop
        // out in mapNotNull below.
        val data = stats.map {
            it.key to when(displayMode) {
                DisplayMode.AMOUNT -> it.value.amount.toDoubleOrNull()?.times(currencyInfo.rate)
                DisplayMode.COUNT -> it.value.count.toDouble()
            }
        }.mapNotNull {
            val (timestampString, value) = it
            val timestamp = timestampString.toLongOrNull()

            if (timestamp == null || value == null) {
                null
            } else {
                timestamp to value
            }
        }

        // An empty history shows the empty view and returns before TimeAxis is built, so the chart
        // code below always gets at least one point.
        if (data.isEmpty()) {
            binding.emptyView.show()
            binding.chartView.gone()
            return
        } else {
            binding.emptyView.gone()
            binding.chartView.show()
        }

        // One day and 30 days in milliseconds
        val tsData = TimeAxis(data.map { it.first }, 86400000L, 30 * 86400000L)
        // X-axis labels turn chart x positions back into milliseconds through the same TimeAxis
        // before formatting them.
        val valueFormatter = IAxisValueFormatter { value, _ ->
            HighlightTextFormatter.format(tsData.toMillis(value), false, true, true)
        }

        when(displayMode) {
            DisplayMode.AMOUNT -> {
                showPriceChart(data, tsData, valueFormatter, currencyInfo)
            }
            DisplayMode.COUNT -> {
                showCountChart(data, tsData, valueFormatter)
            }
        }
    }

    /**
     * PriceScale turns prices into chart values, and each Entry takes its x from tsData.values at
     * the same index, so both lists follow the order of data. Each label converts back through
     * mapValueToPrice and rounds to whole cents, e.g. 12.5 gives 1250 cents.
     */
    private fun showPriceChart(data: List<Pair<Long, Double>>, tsData: TimeAxis, valueFormatter: IAxisValueFormatter, currency: CurrencyInfo) {
        val priceMapper = PriceScale(data.map { it.second })
        val dataX = tsData.values
        val dataSet = LineDataSet(priceMapper.values.mapIndexed { index, y -> Entry(dataX[index], y) }, "")
        val yAxisRenderer = PriceAxisRenderer(binding.chartView, priceMapper)
        val yAxisFormatter = IAxisValueFormatter { value, _ ->
            val price = yAxisRenderer.getCachedPrice(value) ?: priceMapper.mapValueToPrice(value)
            CurrencyFormatter.formatCentsWithSymbol((price * 100).roundToLong(), currency.symbol)
        }
        val labelFormatter = IValueFormatter { value, _, _, _ ->
            CurrencyFormatter.formatCentsWithSymbol((priceMapper.mapValueToPrice(value) * 100).roundToLong(), currency.symbol)
        }
        val markerFormatter = object : ChartMarkerView(resources) {
            override fun createLabel(e: Entry): String {
                return CurrencyFormatter.formatCentsWithSymbol((priceMapper.mapValueToPrice(e.y) * 100).roundToLong(), currency.symbol)
            }
        }
        // Sets the time-axis renderer, passing one day as the minimum label interval.
        binding.chartView.setXAxisRenderer(TimeAxisRenderer(binding.chartView, tsData, minIntervalMillis = 86400000L))
        LineChartHelper.setupChart(binding.chartView, resources, dataSet, labelFormatter,
            xRange = tsData.range,
            xAxisFormatter = valueFormatter,
            leftAxisRange = priceMapper.range,
            leftAxisMarginRatio = 0f,
            leftAxisFormatter = yAxisFormatter,
            leftAxisRenderer = yAxisRenderer,
            marker = markerFormatter
        )
    }

    /**
     * Plots raw counts as y values and stores the original double as each entry's data; data is
     * non-empty here because renderStats returns early when it is empty, so the non-null
     * assertions below hold.
     */
    private fun showCountChart(data: List<Pair<Long, Double>>, tsData: TimeAxis, valueFormatter: IAxisValueFormatter) {
        val dataX = tsData.values
        val dataSet = LineDataSet(data.mapIndexed { index, pair -> Entry(dataX[index], pair.second.toFloat(), pair.second) }, "")

        // For counts from 2 to 9 the y range is 2..9; if every count is 4, the range becomes 0..4.
        val min = data.minByOrNull { it.second }!!.second.toFloat()
        val max = data.maxByOrNull { it.second }!!.second.toFloat()
        // A flat line is drawn on a range starting from zero
        val yRange = (min..max).let { if (it.endInclusive - it.start == 0f) 0f..it.endInclusive else it }

        // Axis and value labels cut fractions off toward zero, e.g. 3.7 gives "3", while the
        // marker uses rounded instead.
        val yValueFormatter = { value: Float -> value.toLong().toString() }
        val yAxisFormatter = IAxisValueFormatter { value, _ -> yValueFormatter(value) }
        val labelFormatter = IValueFormatter { value, _, _, _ -> yValueFormatter(value) }
        val markerFormatter = object : ChartMarkerView(resources) {
            override fun createLabel(e: Entry): String {
                return e.y.rounded().toString()
            }
        }
        binding.chartView.setXAxisRenderer(TimeAxisRenderer(binding.chartView, tsData, minIntervalMillis = 86400000L))
        // Strict bounds from zero keep the y axis non-negative, and a granularity of 1 keeps ticks
        // on whole counts.
        LineChartHelper.setupChart(binding.chartView, resources, dataSet, labelFormatter,
            xRange = tsData.range,
            xAxisFormatter = valueFormatter,
            leftAxisRange = yRange,
            leftAxisStrictBounds = 0f..Float.MAX_VALUE,
            leftAxisFormatter = yAxisFormatter,
            leftAxisGranularity = 1f,
            marker = markerFormatter
        )
    }

    /**
     * Holds four string resources per period: the menu label, the amount title, the count title
     * and the growth label. OVERALL's growth label is never shown, because bindPeriod hides the
     * growth views when growth is null.
     */
    enum class Period(val menu: Int, val amount: Int, val count: Int, val growth: Int) {
        TODAY(StringRes.text_store_stats_toady, StringRes.text_store_stats_today_amount, StringRes.text_store_stats_today_count, StringRes.text_store_stats_today_growth),
        YESTERDAY(StringRes.text_store_stats_yesterday, StringRes.text_store_stats_yesterday_amount, StringRes.text_store_stats_yesterday_count, StringRes.text_store_stats_yesterday_growth),
        WEEK(StringRes.text_store_stats_week, StringRes.text_store_stats_week_amount, StringRes.text_store_stats_week_count, StringRes.text_store_stats_week_growth),
        MONTH(StringRes.text_store_stats_month, StringRes.text_store_stats_month_amount, StringRes.text_store_stats_month_count, StringRes.text_store_stats_month_growth),
        OVERALL(StringRes.text_store_stats_overall, StringRes.text_store_stats_overall_amount, StringRes.text_store_stats_overall_count, StringRes.text_store_stats_overall_growth);
    }

    /**
     * Chooses which history value renderStats plots and which chart builder it calls.
     */
    private enum class DisplayMode {
        AMOUNT,
        COUNT;
    }
}

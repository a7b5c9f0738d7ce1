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
import base.Urls
import chart.EntryLabelFormatter
import chart.PriceMapper
import chart.PriceYAxisRenderer
import chart.TimeSeriesData
import chart.TimeXAxisRenderer
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.view.SwitchGamePopupView
import com.netease.buff.userCenter.model.CurrencyInfo
import com.netease.buff.userCenter.network.response.StoreStatsResponse
import common.LoadingViewSwitcher
import adapter.BaseListAdapter
import ui.dialog.HighlightTextFormatter
import com.netease.buff.databinding.StoreStatsBinding
import com.netease.buff.databinding.StoreStatsPeriodItemBinding
import events.GameNotifier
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
import extensions.toPriceText
import helper.ChartHelper
import helper.PopupHelper
import pricing.CurrencyHelper
import pricing.formatAmount
import app.userCenter.request.StoreStatsRequest
import app.resources.ColorRes
import app.resources.DimenRes
import res.LayoutRes
import res.StringRes
import com.netease.buff.core.network.OkResult
import span.DotSpan
import system.StatusBar
import util.Random
import java.util.Calendar

class StoreStatsActivity: BaseActivity() {

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, StoreStatsActivity::class.java)
        }
    }

    override val monitorGameSwitch: Boolean = true

    override val titleResId: Int = StringRes.title_fragment_market_secondary

    private lateinit var binding: StoreStatsBinding

    /**
     * Assigned on each successful load; bindPeriod reads it.
     */
    private lateinit var data: StoreStatsResponse.Data

    /**
     * Null until a period is chosen or a load completes.
     */
    private var period: Period? = null

    private var session = ""

    private val presenter: LoadingViewSwitcher by lazy {
        // The listed views are the ones toggled against the loading view while loading or on
        // failure.
        object : LoadingViewSwitcher(binding.loadingView, null, listOf(binding.brief, binding.chartView, binding.more, binding.emptyView, binding.countSwitch, binding.amountSwitch, binding.chartTop), null) {
            override fun onLoad() {
                // Each load gets a fresh random token, and loadData only applies its result if the
                // token is still the current one, so a slower earlier request cannot overwrite a
                // newer one.
                val session = Random.nextString(16)
                this@StoreStatsActivity.session = session
                loadData(session)
            }
        }
    }

    private var displayMode = DisplayMode.AMOUNT

    /**
     * Registered in onCreate and unregistered in onDestroy, so the listener lives only as long as
     * the activity.
     */
    private val switchListener = object : GameNotifier.Listener {
        override fun onChanged() {
            presenter.reload()
        }
    }

    override fun onGameSwitched() {
        super.onGameSwitched()
        presenter.reload()
    }

    override fun onAccountChanged() {
        super.onAccountChanged()
        presenter.reload()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StoreStatsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        StatusBar.setDark(window, false)

        presenter.reload()

        SwitchGamePopupView(activity, gameNameView = binding.gameName, gameSwitchView = binding.gameSwitch, toolbar = binding.toolbar)

        GameNotifier.register(switchListener)

        binding.more.onClick {
            val recyclerView = RecyclerView(activity)
            // -2 is the WRAP_CONTENT value, so the popup sizes itself to the list.
            val popupMenu = PopupHelper.createPopupWindow(activity, recyclerView, widthPolicy = -2, heightPolicy = -2, focusable = true)

            recyclerView.adapter = object : BaseListAdapter<Period>(listOf(Period.TODAY, Period.YESTERDAY, Period.WEEK, Period.MONTH, Period.OVERALL)) {
                override fun createViewHolder(view: View): BaseListAdapter.ViewHolder<Period> {
                    return object : BaseListAdapter.ViewHolder<Period>(view) {
                        private val itemBinding = StoreStatsPeriodItemBinding.bind(view)

                        override fun bind(position: Int, data: Period) {
                            // The trailing full-width space widens each menu entry.
                            itemBinding.text.text = view.getString(data.menu) + "\u3000"
                            itemView.onClick {
                                // Choosing an entry stores the period so that later reloads keep
                                // showing it.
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

            val srcLocation = IntArray(2)
            binding.more.getLocationOnScreen(srcLocation)
            // The popup is anchored top-end, 8 dp in from the right edge, with its top at the
            // bottom of the more button (screen top plus height).
            val x = binding.more.resources.dpToPx(8)
            val y = srcLocation[1]
            popupMenu.showAtLocation(binding.more, Gravity.TOP or Gravity.END, x, y + binding.more.height)

            PopupHelper.animateIn(recyclerView, clippingProgress = 1.0f, initialAlpha = 0.0f)
        }
    }

    override fun onDestroy() {
        GameNotifier.unregister(switchListener)
        super.onDestroy()
    }

    private fun loadData(session: String) = launchOnUI {
        val result = asyncIO { StoreStatsRequest(Urls.Store.storeStatsUrl()).fetch() }.await()
        // A newer request has been started in the meantime
        if (session != this@StoreStatsActivity.session) {
            return@launchOnUI
        }
        when (result) {
            is MessageResult -> presenter.showFailure(result)
            is OkResult<*> -> {
                data = (result.data as StoreStatsResponse).data
                presenter.showContent()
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

    private fun bindPeriod(period: Period) {
        this.period = period
        // OVERALL has no growth figures, so both growth views are hidden for it.
        val (amount, growth) = when (period) {
            Period.TODAY -> data.today to data.todayGrowth
            Period.YESTERDAY -> data.yesterday to data.yesterdayGrowth
            Period.WEEK -> data.week to data.weekGrowth
            Period.MONTH -> data.month to data.monthGrowth
            Period.OVERALL -> data.overall to null
        }

        binding.amountTitle.text = getString(period.amount)
        binding.amount.text = formatAmount(amount.amount)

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

    private val positiveDotDrawable by lazy {
        // A 1000 px radius on all eight corner values makes the badge fully rounded at any
        // realistic height.
        ShapeDrawable(RoundRectShape(FloatArray(8) { 1000f }, null, null)).apply {
            paint.color = 0xFF41A94C.toInt()
            paint.style = Paint.Style.FILL
        }
    }

    private val negativeDotDrawable by lazy {
        ShapeDrawable(RoundRectShape(FloatArray(8) { 1000f }, null, null)).apply {
            paint.color = 0xFFFF5353.toInt()
            paint.style = Paint.Style.FILL
        }
    }

    private fun bindGrowth(value: Float?, periodLabel: String, view: TextView) {
        if (value != null) {
            view.show()
            val text = SpannableStringBuilder().apply {
                appendWithSpan(periodLabel)
                appendWithSpan("\n")

                // A one-line spacer at 20% size puts a small gap between the label and the badge;
                // line 263 adds the same below it.
                appendWithSpan(" \n", RelativeSizeSpan(0.2f))
                run {
                    val up = value >= 0f
                    // Value is a fraction, and toInt truncates toward zero: 0.125 gives "+ 12%",
                    // -0.25 gives " -25%". Anything above 1000 (over 100000%) is shown with the
                    // infinite text instead of a number.
                    val percent = (value * 100).toInt()
                    val percentString = if (percent > 100000) {
                        getString(StringRes.text_store_stats_growth_infinite)
                    } else {
                        percent.toString()
                    }
                    // The minus sign comes from the number itself, so only the plus is added.
                    val valueText = (if (up) "+" else "") + " $percentString%"

                    val dotDrawable = if (up) positiveDotDrawable else negativeDotDrawable

                    val color = getColorCompat(ColorRes.text_on_badge)
                    // The badge text is 90% of the small text size.
                    val spans = arrayOf<CharacterStyle>(
                        DotSpan(dotDrawable, text = valueText, textColor = color, textSize = getDimenPx(DimenRes.text_size_small) * 9 / 10, dotLeftPadding = resources.dpToPx(6), dotRightPadding = resources.dpToPx(2)),
                        ForegroundColorSpan(getColorCompat(ColorRes.text_on_badge))
                    )
                    // The DotSpan draws valueText itself over this single space, so the appended
                    // character is only a placeholder.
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
     * The switch listeners are rebound on every call and re-render from the same stats map; the
     * currently selected switch is made non-clickable.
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

        val currencyInfo = CurrencyHelper.getCurrentCurrency()

        // Keys are timestamp strings. In amount mode the amount string is parsed and converted
        // with the current currency rate, e.g. "12.5" at rate 2.0 gives 25.0. Entries whose key or
        // amount does not parse are dropped.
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

        // Returning here keeps an empty list away from TimeSeriesData and from the min/max lookups
        // in showCountChart.
        if (data.isEmpty()) {
            binding.emptyView.show()
            binding.chartView.gone()
            return
        } else {
            binding.emptyView.gone()
            binding.chartView.show()
        }

        // One day and 30 days in milliseconds
        val tsData = TimeSeriesData(data.map { it.first }, 86400000L, 30 * 86400000L)
        val valueFormatter = IAxisValueFormatter { value, _ ->
            HighlightTextFormatter.format(tsData.toTimestamp(value), false, true, true)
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

    private fun showPriceChart(data: List<Pair<Long, Double>>, tsData: TimeSeriesData, valueFormatter: IAxisValueFormatter, currency: CurrencyInfo) {
        val priceMapper = PriceMapper(data.map { it.second })
        val dataX = tsData.xValues
        // Each mapped price is paired by index with tsData.xValues, so this relies on xValues
        // having one entry per item of data, in the same order.
        val dataSet = LineDataSet(priceMapper.mappedValues.mapIndexed { index, y -> Entry(dataX[index], y) }, "")
        val yAxisRenderer = PriceYAxisRenderer(binding.chartView, priceMapper)
        val yAxisFormatter = IAxisValueFormatter { value, _ ->
            val price = yAxisRenderer.priceAt(value) ?: priceMapper.toPrice(value)
            CurrencyHelper.formatPrice(price.toPriceText(), currency.symbol)
        }
        val labelFormatter = IValueFormatter { value, _, _, _ ->
            CurrencyHelper.formatPrice(priceMapper.toPrice(value).toPriceText(), currency.symbol)
        }
        val markerFormatter = object : EntryLabelFormatter(resources) {
            override fun getLabel(e: Entry): String {
                return CurrencyHelper.formatPrice(priceMapper.toPrice(e.y).toPriceText(), currency.symbol)
            }
        }
        binding.chartView.setXAxisRenderer(TimeXAxisRenderer(binding.chartView, tsData, minInterval = 86400000L))
        ChartHelper.setupLineChart(binding.chartView, resources, dataSet, labelFormatter,
            xRange = tsData.xRange,
            xAxisFormatter = valueFormatter,
            yRange = priceMapper.yRange,
            yPadding = 0f,
            yAxisFormatter = yAxisFormatter,
            yAxisRenderer = yAxisRenderer,
            markerFormatter = markerFormatter
        )
    }

    private fun showCountChart(data: List<Pair<Long, Double>>, tsData: TimeSeriesData, valueFormatter: IAxisValueFormatter) {
        val dataX = tsData.xValues
        // The original Double is kept as the entry's data alongside the Float y value.
        val dataSet = LineDataSet(data.mapIndexed { index, pair -> Entry(dataX[index], pair.second.toFloat(), pair.second) }, "")

        // data is never empty here because renderStats returns first. For example, counts all
        // equal to 5 give a range of 0..5 rather than 5..5.
        val min = data.minByOrNull { it.second }!!.second.toFloat()
        val max = data.maxByOrNull { it.second }!!.second.toFloat()
        // A flat line is drawn on a range starting from zero
        val yRange = (min..max).let { if (it.endInclusive - it.start == 0f) 0f..it.endInclusive else it }

        // Counts are whole numbers, so axis and label values are truncated to Long. The
        // granularity of 1 and the 0..MAX limit below keep ticks whole and non-negative.
        val yValueFormatter = { value: Float -> value.toLong().toString() }
        val yAxisFormatter = IAxisValueFormatter { value, _ -> yValueFormatter(value) }
        val labelFormatter = IValueFormatter { value, _, _, _ -> yValueFormatter(value) }
        val markerFormatter = object : EntryLabelFormatter(resources) {
            override fun getLabel(e: Entry): String {
                return e.y.rounded().toString()
            }
        }
        binding.chartView.setXAxisRenderer(TimeXAxisRenderer(binding.chartView, tsData, minInterval = 86400000L))
        ChartHelper.setupLineChart(binding.chartView, resources, dataSet, labelFormatter,
            xRange = tsData.xRange,
            xAxisFormatter = valueFormatter,
            yRange = yRange,
            yLimit = 0f..Float.MAX_VALUE,
            yAxisFormatter = yAxisFormatter,
            yGranularity = 1f,
            markerFormatter = markerFormatter
        )
    }

    /**
     * String resources in order: menu label, amount title, count title, growth label.
     */
    enum class Period(val menu: Int, val amount: Int, val count: Int, val growth: Int) {
        TODAY(StringRes.text_store_stats_toady, StringRes.text_store_stats_today_amount, StringRes.text_store_stats_today_count, StringRes.text_store_stats_today_growth),
        YESTERDAY(StringRes.text_store_stats_yesterday, StringRes.text_store_stats_yesterday_amount, StringRes.text_store_stats_yesterday_count, StringRes.text_store_stats_yesterday_growth),
        WEEK(StringRes.text_store_stats_week, StringRes.text_store_stats_week_amount, StringRes.text_store_stats_week_count, StringRes.text_store_stats_week_growth),
        MONTH(StringRes.text_store_stats_month, StringRes.text_store_stats_month_amount, StringRes.text_store_stats_month_count, StringRes.text_store_stats_month_growth),
        OVERALL(StringRes.text_store_stats_overall, StringRes.text_store_stats_overall_amount, StringRes.text_store_stats_overall_count, StringRes.text_store_stats_overall_growth);
    }

    private enum class DisplayMode {
        AMOUNT,
        COUNT;
    }
}

/*
 * A filter row that lets the user choose a start and end date and stores them in a TimeRangeFilter
 * as epoch-second choices. bind wires both date labels to open a picker through PickerNavigator,
 * sharing one TimeRangePickCallback. Whichever label is marked selected decides which bound a
 * picked time sets. After each pick, the other bound is adjusted to keep the range ordered.
 * applyFilter then writes both bounds and notifies the listener once both exist, and the clear
 * button resets everything.
 */
package com.netease.buff.market.filters.ui.time

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.listing.router.PickerNavigator
import app.market.filterconfig.DateValue
import app.resources.primary.ResourceIdsF
import app.search.filter.FilterChoiceListener
import com.netease.buff.databinding.TimeRangeViewBinding
import util.getString
import extensions.hide
import util.layoutInflater
import extensions.onClick
import extensions.show
import util.showToast
import util.toActivityLaunchable
import com.netease.buff.market.search.filter.TimeRangeFilter
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterCategory

/**
 * 无约束范围时，它是项目开始至今为止。
 */
class TimeRangeView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this as the parent attaches the layout to this view on first access.
     */
    private val binding by lazy { TimeRangeViewBinding.inflate(layoutInflater, this) }
    private val timeRangeContract by lazy { TimeRangePickCallback() }

    private lateinit var contract: FilterChoiceListener
    private lateinit var filterPageInfo: TimeRangeFilter

    private var startDate: DateValue? = null
    private var endDate: DateValue? = null

    /**
     * Clicking a label unselects the previous one, so at most one label is selected when a pick
     * returns.
     */
    private var selectedView: TextView? = null

    private val minTime = 1483200000 * 1000L
    /**
     * The current time cut to whole seconds and fixed when the view is built. It caps the picker
     * and any end date that is filled in automatically.
     */
    private val maxTime = (System.currentTimeMillis() / 1000) * 1000L

    init {
        clipChildren = true
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * If the start label is selected, the pick becomes the start. The end is kept when it lies on
     * or after the pick; otherwise it is replaced by a date built with setDate given the picked
     * year plus one and capped at maxTime. The end label works in reverse, using the year minus
     * one and clamping at minTime.
     */
    private inner class TimeRangePickCallback : PickerNavigator.TimePickCallback {
        override fun onTimePicked(pickedTimeMillis: Long) {

            val pickedDate = DateValue.fromMillis(pickedTimeMillis)
            if (binding.startTime.isSelected) {
                setStartDate(pickedDate)

                // With no end yet, the end is filled in silently. A toast appears only when an
                // existing end conflicts with the new start.
                val new = if (endDate == null) {
                    DateValue.fromMillis(pickedDate.getTimeInMillis()).apply {
                        setDate(pickedDate.getYear() + 1)
                        if (getTimeInMillis() > maxTime) {
                            setTime(maxTime)
                        }
                    }
                } else {
                    // The full timestamps are compared first, then DateValue.isAfterDate catches a
                    // start that is not later in milliseconds but still counts as after the end.
                    if (pickedDate.getTimeInMillis() > endDate!!.getTimeInMillis()) {
                        showToast(this@TimeRangeView.getString(ResourceIdsF.timeOutOfRange))
                        DateValue.fromMillis(pickedDate.getTimeInMillis()).apply {
                            setDate(pickedDate.getYear() + 1)
                            if (getTimeInMillis() > maxTime) {
                                setTime(maxTime)
                            }
                        }
                    } else if (DateValue.isAfterDate(pickedDate, endDate!!)) {
                        showToast(this@TimeRangeView.getString(ResourceIdsF.startAfterEnd))
                        DateValue.fromMillis(pickedDate.getTimeInMillis()).apply {
                            setDate(pickedDate.getYear() + 1)
                            if (getTimeInMillis() > maxTime) {
                                setTime(maxTime)
                            }
                        }
                    } else {
                        endDate
                    }
                }
                setEndDate(new)
            }

            if (binding.endTime.isSelected) {
                setEndDate(pickedDate)

                val new = if (startDate == null) {
                    DateValue.fromMillis(pickedDate.getTimeInMillis()).apply {
                        setDate(pickedDate.getYear() - 1)
                        if (getTimeInMillis() < minTime) {
                            setTime(minTime)
                        }
                    }
                } else {
                    // These are the same two checks as for the start, with the roles swapped, each
                    // showing its toast before the start is replaced.
                    if (startDate!!.getTimeInMillis() > pickedDate.getTimeInMillis()) {
                        showToast(this@TimeRangeView.getString(ResourceIdsF.timeOutOfRange))
                        DateValue.fromMillis(pickedDate.getTimeInMillis()).apply {
                            setDate(pickedDate.getYear() - 1)
                            if (getTimeInMillis() < minTime) {
                                setTime(minTime)
                            }
                        }
                    } else if (DateValue.isAfterDate(startDate!!, pickedDate)) {
                        showToast(this@TimeRangeView.getString(ResourceIdsF.startAfterEnd))
                        DateValue.fromMillis(pickedDate.getTimeInMillis()).apply {
                            setDate(pickedDate.getYear() - 1)
                            if (getTimeInMillis() < minTime) {
                                setTime(minTime)
                            }
                        }
                    } else {
                        startDate
                    }
                }
                setStartDate(new)
            }
            // This runs after every pick, but applyFilter writes nothing until both bounds are
            // set.
            applyFilter()
        }
    }

    fun bind(config: FilterCategory, contract: FilterChoiceListener, filterPageInfo: TimeRangeFilter) {
        this.filterPageInfo = filterPageInfo
        this.contract = contract
        if (config.name.isBlank()) {
            binding.searchChoicesTitle.hide()
        } else {
            binding.searchChoicesTitle.show()
            binding.searchChoicesTitle.text = config.name
        }
        binding.startTime.onClick {
            selectedView?.isSelected = false
            selectedView = binding.startTime
            binding.startTime.isSelected = true
            // Opens the picker at the current start, or at DateValue.getRecentStart() when none is
            // set, limited to minTime through maxTime.
            PickerNavigator.openTimePicker(context.toActivityLaunchable()
                    , initTsInMillis = startDate?.getTimeInMillis() ?: DateValue.getRecentStart().getTimeInMillis(),
                    minStartTsInMillis = minTime, maxEndTsInMillis = maxTime, contract = timeRangeContract)
        }
        binding.endTime.onClick {
            selectedView?.isSelected = false
            selectedView = binding.endTime
            binding.endTime.isSelected = true
            // The end picker opens at the current end, or at the current time if no end is set.
            PickerNavigator.openTimePicker(context.toActivityLaunchable(), initTsInMillis = endDate?.getTimeInMillis()
                    ?: DateValue.currentTimeMillis(), minStartTsInMillis = minTime, maxEndTsInMillis = maxTime, contract = timeRangeContract)
        }
        // Clearing drops both dates, empties the filter and reports it straight away, without
        // waiting for a pick.
        binding.clear.onClick {
            selectedView?.isSelected = false
            setStartDate(null)
            setEndDate(null)
            filterPageInfo.clear()
            contract.onChoicesSelected(filterPageInfo)
        }

        this.contract = contract

        // The fallback to Unit leaves a Long only when the stored value parses, so a missing key,
        // an empty set or non-numeric text skips the restore.
        val startTime = (filterPageInfo.choicesByFilterKey["start_time"]
                ?.firstOrNull()
                ?.value
                ?.toLongOrNull()) ?: Unit
        if (startTime is Long) {
            setStartDate(DateValue.fromMillis(startTime * 1000))
        }

        val endTime = (filterPageInfo.choicesByFilterKey["end_time"]
                ?.firstOrNull()
                ?.value
                ?.toLongOrNull()) ?: Unit
        if (endTime is Long) {
            // This undoes the day that applyFilter adds. For example, a stored 1000086400 seconds
            // becomes 1000086400000 minus 86400000, which is 1000000000000 ms.
            setEndDate(DateValue.fromMillis(endTime * 1000 - 24 * 60 * 60 * 1000))
        }
    }

    /**
     * Each Choice uses the formatted date as both label and selectedName, with epoch seconds as
     * its value.
     */
    fun applyFilter() {
        if (startDate == null || endDate == null) {
            return
        }
        val map = filterPageInfo.choicesByFilterKey
        val startSeconds = startDate!!.getEpochSeconds().toString()
        map["start_time"] = mutableSetOf(Choice(startDate!!.formatDate(), startSeconds, selectedName = startDate!!.formatDate()))

        // end_time is stored as the start of the day after the picked end date
        val endSeconds = ((endDate!!.getTimeInMillis() + 24 * 60 * 60 * 1000) / 1000L).toString()
        // For example, an end at 1000000000000 ms is stored as "1000086400".
        map["end_time"] = mutableSetOf(Choice(endDate!!.formatDate(), endSeconds, selectedName = endDate!!.formatDate()))

        contract.onChoicesSelected(filterPageInfo)
    }

    /**
     * Keeps the field and its label in step, and null empties the label. setEndDate does the same
     * for the end.
     */
    private fun setStartDate(date: DateValue?) {
        this.startDate = date
        binding.startTime.text = date?.formatDate()
    }

    private fun setEndDate(date: DateValue?) {
        this.endDate = date
        binding.endTime.text = date?.formatDate()
    }
}

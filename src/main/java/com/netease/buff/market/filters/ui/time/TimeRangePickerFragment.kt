/*
 * Lets the user pick a start day and an end day on one shared DatePicker, then sends the range to
 * a callback and closes the host. The callback comes from a static slot on PickerNavigator, and
 * that slot is cleared when it is read. Tapping the start or end label selects that label and
 * moves the picker to its date. onDateChanged then writes any picker change into the DateValue of
 * the selected label and updates the label's text. Confirm checks validateRange before it sends
 * both timestamps. Clear sends two nulls instead. Both buttons finish the activity.
 */
package com.netease.buff.market.filters.ui.time

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import androidx.core.os.bundleOf
import com.netease.buff.core.BuffFragment
import com.netease.buff.databinding.TimeRangePickerBinding
import extensions.shake
import extensions.onClick
import app.market.filterconfig.DateValue
import resources.ResourceIds
import app.listing.router.PickerNavigator

class TimeRangePickerFragment : BuffFragment() {

    companion object {

        fun create(args: PickerNavigator.TimePickerStandAloneActivityArgs): BuffFragment {
            val fragment = TimeRangePickerFragment::class.java.newInstance()
            fragment.arguments = bundleOf("_arg" to args)
            return fragment
        }
    }

    lateinit var binding: TimeRangePickerBinding

    private val args: PickerNavigator.TimePickerStandAloneActivityArgs by lazy {
        (requireArguments().getSerializable("_arg") as? PickerNavigator.TimePickerStandAloneActivityArgs)!!
    }

    /**
     * With no initial start, the start defaults to the lower bound. With no initial end, the end
     * defaults to now.
     */
    private val startDate by lazy {
        args.initStartTsMillis?.let { DateValue.fromMillis(it) } ?: DateValue.fromMillis(args.minStartTsInMillis)
    }

    private val endDate by lazy {
        args.initEndTsMillis?.let { DateValue.fromMillis(it) } ?: DateValue.now()
    }

    var callback: PickerNavigator.TimeRangePickCallback? = null
        private set

    private var selectedView: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TimeRangePickerBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * A start later than the end fails. A start and end on the same calendar day also fail, even
     * if their times differ. For example, 09:00 and 17:00 on the same day are rejected with the
     * same-day toast.
     */
    private fun validateRange(): Boolean {
        if (startDate.getTimeInMillis() > endDate.getTimeInMillis()) {
            toastShort(getString(ResourceIds.time_range_reversed))
            return false
        }

        if (DateValue.isSameDay(startDate, endDate)) {
            toastShort(getString(ResourceIds.time_range_same_day))
            return false
        }

        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The callback is handed over once; clear it so it is not reused.
        callback = PickerNavigator.rangeCallback.also { PickerNavigator.rangeCallback = null }
        // Without a callback no result can be delivered, so the screen closes before any view
        // setup.
        if (callback == null) {
            hostActivity.finish()
            return
        }

        binding.datePicker.descendantFocusability = DatePicker.FOCUS_BLOCK_DESCENDANTS
        binding.datePicker.minDate = args.minStartTsInMillis
        binding.datePicker.maxDate = args.maxEndTsInMillis
        binding.datePicker.init(startDate.getYear(), startDate.getMonth(), startDate.getDay(),  ::onDateChanged)

        binding.startTime.apply {
            text = startDate.formatDate()
            onClick {
                // Clearing the previous highlight keeps only one label marked as selected.
                selectedView?.isSelected = false
                selectedView = binding.startTime
                binding.startTime.isSelected = true

                // This moves the picker to the start date, and onDateChanged then writes later
                // changes back into startDate.
                binding.datePicker.updateDate(startDate.getYear(), startDate.getMonth(), startDate.getDay())
            }
        }

        binding.endTime.apply {
            text = endDate.formatDate()
            onClick {
                selectedView?.isSelected = false
                selectedView = binding.endTime
                binding.endTime.isSelected = true

                binding.datePicker.updateDate(endDate.getYear(), endDate.getMonth(), endDate.getDay())
            }
        }

        binding.confirm.apply {
            onClick {
                if (!validateRange()) binding.confirm.shake()
                else {
                    callback?.onRangePicked(startDate.getTimeInMillis(), endDate.getTimeInMillis())
                    hostActivity.finish()
                }
            }
        }

        binding.clear.onClick {
            callback?.onRangePicked(null, null)
            hostActivity.finish()
        }

        val picker = binding.datePicker
        val observer = picker.viewTreeObserver
        // Reports the root layout's height to the host before the first draw.
        observer.addOnPreDrawListener(TimeRangePickerPreDrawListener(picker, observer, picker, false, this))


        // Selects the start label by default. Until this runs, selectedView is null and
        // onDateChanged ignores any change.
        binding.startTime.performClick()
    }

    private fun onDateChanged(datePicker: DatePicker, year: Int, month: Int, day: Int) {
        // Only the selected label's date changes; with nothing selected, the change is dropped.
        if (selectedView == binding.startTime) {
            startDate.setDate(year, month, day)
            binding.startTime.text = startDate.formatDate()
        } else if (selectedView == binding.endTime) {
            endDate.setDate(year, month, day)
            binding.endTime.text = endDate.formatDate()
        }
    }
}

/*
 * Shows a one-date picker, limited by the min and max timestamps in the args. It starts at the
 * initial timestamp from the args, or today when there is none. Each change on the picker is
 * written into the same DateValue, so selectedTime always returns the latest pick. create stores
 * the args in the bundle, and the lazy args property reads them back from there. Once the view
 * exists, a one-shot pre-draw listener sends the picker's height to the host activity.
 */
package com.netease.buff.market.filters.ui.time

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import androidx.core.os.bundleOf
import com.netease.buff.core.BuffFragment
import com.netease.buff.databinding.DatePickerBinding
import app.market.filterconfig.DateValue
import app.listing.router.PickerNavigator

class DatePickerFragment : BuffFragment() {

    companion object {

        fun create(args: PickerNavigator.TimePickerActivityArgs): BuffFragment {
            val fragment = DatePickerFragment::class.java.newInstance()
            fragment.arguments = bundleOf("_arg" to args)
            return fragment
        }
    }

    /**
     * This is only non-null between onCreateView and onDestroyView, so onViewCreated returns early
     * if it is null.
     */
    var binding: DatePickerBinding? = null
        private set

    private val args: PickerNavigator.TimePickerActivityArgs by lazy {
        (requireArguments().getSerializable("_arg") as? PickerNavigator.TimePickerActivityArgs)!!
    }

    /**
     * This is built once on first use, and onDateChanged changes this same object afterwards.
     */
    val date by lazy {
        args.initTsInMillis?.let { DateValue.fromMillis(it) } ?: DateValue.now()
    }

    val selectedTime: Long
        get() = date.getTimeInMillis()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DatePickerBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding ?: return

        val picker = binding.datePicker

        picker.descendantFocusability = DatePicker.FOCUS_BLOCK_DESCENDANTS
        picker.minDate = args.minStartTsInMillis
        picker.maxDate = args.maxEndTsInMillis
        // DateValue's year, month and day go straight into DatePicker, so they must follow the
        // same month numbering as DatePicker.
        picker.init(date.getYear(), date.getMonth(), date.getDay(), ::onDateChanged)

        val observer = picker.viewTreeObserver
        val listener = DatePickerPreDrawListener(picker, observer, picker, false, this, binding)
        observer.addOnPreDrawListener(listener)
    }

    private fun onDateChanged(datePicker: DatePicker, year: Int, month: Int, day: Int) {
        date.setDate(year, month, day)
    }
}

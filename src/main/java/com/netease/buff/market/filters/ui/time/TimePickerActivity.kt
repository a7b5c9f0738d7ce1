/*
 * Shows a date picker and hands the chosen time to a callback that the caller leaves in
 * PickerNavigator.pickCallback. onCreate takes that callback and clears the shared field, so one
 * callback serves one launch only. When no callback is waiting, the activity finishes at once. The
 * title view becomes a confirm button that passes the fragment's selectedTime to the callback and
 * closes.
 */
package com.netease.buff.market.filters.ui.time

import android.os.Bundle
import app.listing.router.PickerNavigator
import app.resources.primary.ResourceIdsF
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.activity.list.ListActivity
import extensions.onClick
import extensions.show

class TimePickerActivity : ListActivity() {
    override var shouldShowTitle: Boolean = false
    override val titleRes = ResourceIdsF.pickerTitle

    /**
     * This throws on first read if the "_arg" extra is missing or is of another type.
     */
    private val argument: PickerNavigator.TimePickerActivityArgs by lazy {
        (intent?.getSerializableExtra("_arg") as? PickerNavigator.TimePickerActivityArgs)!!
    }
    @get:JvmName("fragmentValue")
    private val fragment: BaseFragment by lazy { DatePickerFragment.create(argument) }
    private var pickerCallback: PickerNavigator.TimePickCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback = PickerNavigator.pickCallback
        PickerNavigator.pickCallback = null
        pickerCallback = callback
        if (callback == null) {
            activity.finish()
            return
        }
        titleView.show()
        titleView.text = getString(ResourceIdsF.confirmButtonText)
        titleView.onClick {
            val datePicker = getFragment() as DatePickerFragment
            pickerCallback!!.onTimePicked(datePicker.selectedTime)
            finish()
        }
    }

    override fun getFragment(): BaseFragment? = fragment
}

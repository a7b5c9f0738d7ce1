/*
 * Hosts a TimeRangePickerFragment built from the args in the "_arg" extra. Unlike
 * TimePickerActivity, it takes no callback and adds no confirm button to the title.
 */
package com.netease.buff.market.filters.ui.time

import app.listing.router.PickerNavigator
import app.resources.primary.ResourceIdsF
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.activity.list.ListActivity

class TimeRangePickerActivity : ListActivity() {
    override var shouldShowTitle: Boolean = false
    override val titleRes = ResourceIdsF.pickerTitle

    private val argument: PickerNavigator.TimePickerStandAloneActivityArgs by lazy {
        (intent?.getSerializableExtra("_arg") as? PickerNavigator.TimePickerStandAloneActivityArgs)!!
    }
    @get:JvmName("fragmentValue")
    private val fragment: BaseFragment by lazy { TimeRangePickerFragment.create(argument) }

    override fun getFragment(): BaseFragment? = fragment
}

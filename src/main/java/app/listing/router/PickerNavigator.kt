/*
 * Opens the filter, single-time and time-range picker screens. The filter arguments and both
 * result callbacks are not sent through the intent. Each open call stores them in a mutable field
 * on this singleton just before starting the activity, and the started screen must read them from
 * there. Only the two time pickers also get Serializable bounds under the "_arg" extra. Each call
 * overwrites the stored value from the previous one, and nothing in this object clears it.
 */
package app.listing.router

import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import android.view.View
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.ps.sparrow.activity.ActivityLaunchable
import resources.AnimRes
import util.findActivity
import util.fillGlobalVisibleRect
import java.io.Serializable

object PickerNavigator {

    /**
     * The triggering view is not kept, only its rectangle. So build this while the view is on
     * screen if the bounds matter.
     */
    class FilterArgs(
        triggeringView: View,
        val filterHelper: FilterHelper,
        val requestCode: Int? = null,
        val initTab: Int = 0
    ) {
        val triggerBounds = Rect()

        init {
            triggeringView.fillGlobalVisibleRect(triggerBounds)
        }
    }

    /**
     * FilterArgs is not Serializable. It reaches FilterActivity through this field instead.
     */
    var filterArgs: FilterArgs? = null

    /**
     * Only this requestCode parameter is passed to the launch; args.requestCode is not read here.
     */
    fun openFilter(
        launchable: ActivityLaunchable,
        args: PickerNavigator.FilterArgs,
        requestCode: Int? = null
    ) {
        // Set before launching, so the new screen can find it on creation.
        this.filterArgs = args
        launchable.startLaunchableActivity(
            Intent().setComponent(
                ComponentName(launchable.launchableContext, "com.netease.buff.market.filters.ui.FilterActivity")
            ),
            requestCode
        )
        // If the context is not backed by an activity, findActivity yields null and the transition
        // is skipped. The same animation serves as both enter and exit.
        launchable.launchableContext.findActivity()
            ?.overridePendingTransition(AnimRes.FILTER_TRANSITION, AnimRes.FILTER_TRANSITION)
    }

    var pickCallback: TimePickCallback? = null

    fun openTimePicker(
        launchable: ActivityLaunchable,
        requestCode: Int? = null,
        initTsInMillis: Long?,
        minStartTsInMillis: Long,
        maxEndTsInMillis: Long,
        contract: TimePickCallback
    ) {
        // The callback lives here rather than in the intent, because a lambda cannot go into the
        // Serializable args.
        this.pickCallback = contract

        launchable.startLaunchableActivity(
            Intent().setComponent(
                ComponentName(
                    launchable.launchableContext,
                    "com.netease.buff.market.filters.ui.time.TimePickerActivity"
                )
            )
                .putExtra(
                    "_arg",
                    TimePickerActivityArgs(initTsInMillis, minStartTsInMillis, maxEndTsInMillis)
                ),
            requestCode
        )
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda as the contract.
     */
    fun interface TimePickCallback {
        fun onTimePicked(pickedTimeMillis: Long)
    }

    /**
     * @param initTsInMillis 为毫秒时间戳
     * @param minStartTsInMillis 为毫秒时间戳
     * @param maxEndTsInMillis 为毫秒时间戳
     */
    data class TimePickerActivityArgs(
        val initTsInMillis: Long?,
        val minStartTsInMillis: Long,
        val maxEndTsInMillis: Long,
    ): Serializable

    var rangeCallback: TimeRangePickCallback? = null

    fun openTimeRangePicker(
        launchable: ActivityLaunchable,
        requestCode: Int? = null,
        initStartTsMillis: Long?,
        initEndTsMillis: Long?,
        minStartTsInMillis: Long,
        maxEndTsInMillis: Long,
        contract: TimeRangePickCallback
    ) {
        // Replaces any range callback left by an earlier call.
        this.rangeCallback = contract

        launchable.startLaunchableActivity(
            Intent().setComponent(
                ComponentName(
                    launchable.launchableContext,
                    "com.netease.buff.market.filters.ui.time.TimeRangePickerActivity"
                )
            )
                .putExtra(
                    "_arg",
                    TimePickerStandAloneActivityArgs(initStartTsMillis, initEndTsMillis, minStartTsInMillis, maxEndTsInMillis)
                ),
            requestCode
        )
    }

    /**
     * Either end may come back null.
     */
    fun interface TimeRangePickCallback {
        fun onRangePicked(pickedStartTsInMillis: Long?, pickedEndTsInMillis: Long?)
    }

    /**
     * @param initStartTsMillis 为毫秒时间戳
     * @param initEndTsMillis 为毫秒时间戳
     * @param minStartTsInMillis 为毫秒时间戳
     * @param maxEndTsInMillis 为毫秒时间戳
     */
    data class TimePickerStandAloneActivityArgs(
        val initStartTsMillis: Long?,
        val initEndTsMillis: Long?,
        val minStartTsInMillis: Long,
        val maxEndTsInMillis: Long,
    ): Serializable
}

/*
 * Passes its arguments through a static slot instead of the intent. open stores them, including
 * the listener, and starts the activity; onCreate reads them to build the wheel. onDestroy clears
 * them only when the activity is really finishing, so a recreated activity finds them again.
 * Without stored arguments the screen closes at once.
 */
package com.netease.buff.fast_auction.ui

import android.content.Intent
import android.os.Bundle
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.ClosingTimePickerBinding
import com.netease.buff.fast_auction.ui.view.ClosingTimeWheelPickerView
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.HighlightTextFormatter

/**
 * Picks the closing time of an auction on a wheel: one entry an hour, from [Args.minHours] to
 * [Args.maxHours] hours after [Args.baseTimeMillis]. The pick goes to [Args.listener] when the
 * user confirms it.
 */
class ClosingTimePickerActivity : BuffActivity() {

    /** What the picker opens with; the listener can't go in an intent, so it waits in [pending]. */
    private class Args(
        val baseTimeMillis: Long,
        val maxHours: Int,
        val minHours: Int,
        val selectedIndex: Int,
        val minClosingTimeSec: Long?,
        val listener: ClosingTimeWheelPickerView.OnTimeSelectedListener,
    )

    companion object {
        /**
         * Holds one set of arguments at a time; a second open before the first screen finishes
         * replaces them.
         */
        private var pending: Args? = null

        fun open(
            launchable: ActivityLaunchable,
            baseTimeMillis: Long,
            maxHours: Int,
            minHours: Int,
            selectedIndex: Int,
            minClosingTimeSec: Long?,
            listener: ClosingTimeWheelPickerView.OnTimeSelectedListener,
        ) {
            pending = Args(baseTimeMillis, maxHours, minHours, selectedIndex, minClosingTimeSec, listener)
            launchable.startLaunchableActivity(Intent(launchable.launchableContext, ClosingTimePickerActivity::class.java), null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = pending
        if (args == null) {
            finish()
            return
        }
        val binding = ClosingTimePickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Example: minHours 1 and maxHours 3 from base time T give entries at T+1h, T+2h and T+3h.
        // When maxHours is below minHours, the wheel holds only the minHours entry.
        val items = (args.minHours..maxOf(args.minHours, args.maxHours)).map { hours ->
            val millis = args.baseTimeMillis + hours * 3_600_000L
            ClosingTimeWheelPickerView.DisplayItem(hours, millis, HighlightTextFormatter.formatTime(millis, false, true, false))
        }
        // Starts on the entry whose hour count equals selectedIndex, or on the first entry when
        // none does.
        binding.picker.setItems(items, items.indexOfFirst { it.index == args.selectedIndex }.coerceAtLeast(0))
        binding.cancel.setOnClickListener { finish() }
        binding.confirm.setOnClickListener {
            args.listener.onTimeSelected(binding.picker.selectedItem)
            finish()
        }
    }

    override fun onDestroy() {
        // A rotation destroys the activity without finishing it, so the arguments survive for the
        // recreated activity.
        if (isFinishing) {
            pending = null
        }
        super.onDestroy()
    }
}

/*
 * Runs updater on the main thread again and again. Each run posts the next one with a delay chosen
 * from hasPending and BuffActivity.isForeground() at that moment, until cancel removes the posted
 * task.
 */
package app.like

import android.os.Handler
import android.os.Looper
import com.netease.buff.core.BuffActivity

/**
 * 定时更新调度器
 *
 * 根据是否有 pending 以及前后台状态选择下一次执行 updater 的间隔：
 * - 前台有 pending：delayPending
 * - 前台无 pending：delayIdle
 * - 后台：每 30 分钟
 */
class PriceUpdateScheduler(
    private val updater: () -> Unit,
    private val hasPending: () -> Boolean,
    private val delayPending: Long,
    private val delayIdle: Long,
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val defaultDelay = 30 * 60_000L // 30min
    /**
     * Equal to defaultDelay, so in the background the delay is 30 minutes whether or not work is
     * pending.
     */
    private val fallbackDelay = 30 * 60_000L

    private val updateTask = object : Runnable {
        override fun run() {
            // If updater throws, schedule is not reached and the chain stops.
            updater()
            // 每次执行后重新计算下一次 delay
            schedule()
        }
    }

    fun chooseDelay(pending: Boolean): Long {
        val isForeground = BuffActivity.isForeground()
        val delayTime = when {
            pending && isForeground -> delayPending // 前台 pending
            pending -> fallbackDelay // 后台 pending，降级
            isForeground -> delayIdle // 前台无 pending
            else -> defaultDelay // 后台无 pending
        }
        return delayTime
    }

    fun schedule() {
        val pending = hasPending()
        val delay = chooseDelay(pending)

        // Removing first leaves a single posted task, so a new call replaces the pending delay
        // instead of adding a run.
        mainHandler.removeCallbacks(updateTask)
        mainHandler.postDelayed(updateTask, delay)
    }

    fun cancel() { mainHandler.removeCallbacks(updateTask) }

    /** 立即触发一次更新 */
    fun scheduleImmediate() {
        mainHandler.removeCallbacks(updateTask)
        mainHandler.postDelayed(updateTask, 50)
    }
}

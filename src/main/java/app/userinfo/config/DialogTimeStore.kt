/*
 * Saves cancel timestamps for dialogs, each under a string key, as one JSON map.
 */
package app.userinfo.config

import app.settings.KeyJoiner
import com.netease.buff.core.model.LongMapContainer
import preference.json

/**
 * 保存各类交互对话的取消时间戳。
 */
object DialogTimeStore : KeyJoiner() {
    private val timeMillisOnCancelMapDelegate = json<LongMapContainer>(
        LongMapContainer::class.java,
        { "dialog_show_time.time_on_cancel" },
        false,
        false,
        null,
        null,
        null
    )
    var timeMillisOnCancelMap by timeMillisOnCancelMapDelegate

    fun getTimeOnCancel(key: String): Long {
        // A missing map or key reads as 0.
        return timeMillisOnCancelMap?.map?.get(key) ?: 0L
    }

    /**
     * Changes the map in place, or creates it, then assigns it back so the delegate saves it.
     */
    fun setTimeOnCancel(key: String, timeMillis: Long) {
        (timeMillisOnCancelMap ?: LongMapContainer(mutableMapOf())).apply {
            map[key] = timeMillis
        }.run {
            timeMillisOnCancelMap = this
        }
    }
}

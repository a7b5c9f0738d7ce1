package com.netease.buff.entry

import gc.PvLogger
import qe.FilterCategoryWrapper

/**
 * Coroutine body started by MainActivity.logResumePv: logs a page view on resume.
 */
class LogResumePvCoroutine(
    private val filterCategory: FilterCategoryWrapper,
    private val name: String,
    private val count: Int
) {
    /**
     * Not suspending; a new logger is built on each call from the constructor values.
     */
    fun run() {
        PvLogger(filterCategory, name, count).log()
    }
}

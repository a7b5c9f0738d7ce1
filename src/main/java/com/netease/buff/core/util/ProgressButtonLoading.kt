package com.netease.buff.core.util

import com.netease.ps.sly.candy.view.ProgressButton

/**
 * Makes a tap on this button show its loading state, then run [action].
 */
fun ProgressButton.withLoading(action: () -> Unit) {
    setOnClickListener {
        loading()
        action()
    }
}

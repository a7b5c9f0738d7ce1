package com.netease.buff.widget.view

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Tells the views that show the logged-in user's data to load again after a login or an account
 * switch: they collect [refreshes].
 */
object SessionViewRefresher {

    private val refreshFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Emits once per [refresh]. */
    val refreshes: SharedFlow<Unit> = refreshFlow

    fun refresh() {
        refreshFlow.tryEmit(Unit)
    }
}

package com.netease.buff.entry

import go.NotificationService

/**
 * Each call invokes NotificationService.start again, with no check of prior state.
 */
internal suspend fun resumeFragmentsCoroutine() {
    NotificationService.start()
}

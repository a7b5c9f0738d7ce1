package com.netease.buff.entry

import notification.NotificationCenter

/**
 * Each call asks NotificationCenter to refresh again, with no check of prior state.
 */
internal suspend fun resumeFragmentsCoroutine() {
    NotificationCenter.refresh()
}

package com.netease.buff.entry

import hc.AnnouncementRepository

/**
 * Nothing is caught here, so a failing sync fails the calling coroutine.
 */
internal suspend fun syncAnnouncementsCoroutine() {
    AnnouncementRepository.sync()
}

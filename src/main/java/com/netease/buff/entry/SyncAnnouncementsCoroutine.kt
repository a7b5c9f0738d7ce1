/*
 * Wraps AnnouncementRepository.sync in a suspend function so it can be run from a coroutine.
 */
package com.netease.buff.entry

import announcements.AnnouncementRepository

internal suspend fun syncAnnouncementsCoroutine() {
    AnnouncementRepository.sync()
}

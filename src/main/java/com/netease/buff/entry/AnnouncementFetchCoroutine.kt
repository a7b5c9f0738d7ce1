/*
 * Returns the announcement of the current scenes, or null when there are no current scenes or they
 * carry no announcement.
 */
package com.netease.buff.entry

import com.netease.buff.core.model.config.Announcement
import announcements.AnnouncementRepository

/**
 * 获取当前场景的公告内容
 */
internal fun fetchAnnouncement() : Announcement? {
    return AnnouncementRepository.currentScenes()?.announcement
}

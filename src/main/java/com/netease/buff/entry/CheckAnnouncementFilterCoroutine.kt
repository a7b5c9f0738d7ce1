/*
 * Returns true only when the value was not set by announcements, by negating the flag.
 */
package com.netease.buff.entry

internal fun checkAnnouncementFilter(setByAnnouncements: Boolean) : Boolean = !setByAnnouncements

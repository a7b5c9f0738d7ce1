/*
 * Handles a click on the announcement dialog by opening the announcement link if it has one, then
 * saving the read ids with this announcement's id added, and finally clearing the activity's shown
 * flag.
 */
package com.netease.buff.entry

import android.content.DialogInterface
import com.netease.buff.core.model.config.Announcement
import qe.AppSession
import app.jumper.ContractNavigator

/**
 * 公告对话框点击响应：打开链接并记录已读公告
 */
class AnnouncementConfirmListener(
    private val announcement: Announcement,
    private val announcementIds: List<String>,
    private val activity: MainActivity
) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        // A null or blank link skips navigation only; the read-id record and flag reset below
        // still run.
        val link = announcement.link?.takeIf { it.isNotBlank() }
        if (link != null) {
            ContractNavigator.open(activity, link)
        }
        // The copy leaves the caller's announcementIds untouched, and an id already in the list is
        // appended again rather than deduplicated.
        val ids = announcementIds.toMutableList().apply {
            add(announcement.id)
        }
        AppSession.Account.setReadAnnouncementIds(ids)
        activity.setAnnouncementShown(false)
    }
}

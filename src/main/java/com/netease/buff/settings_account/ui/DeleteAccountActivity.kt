package com.netease.buff.settings_account.ui

import android.content.Intent
import app.account.request.ProductWebUrlV2Request
import com.netease.buff.R
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.entry.WebActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * Deleting the account: the account service's unbind page, whose address is asked for when the
 * screen opens (a failure shows the server's message with a retry).
 */
class DeleteAccountActivity : WebActivity() {

    companion object {
        fun start(launchable: ActivityLaunchable, requestCode: Int? = null) {
            val context = launchable.launchableContext
            val intent = Intent(context, DeleteAccountActivity::class.java)
                .putExtra("title", context.getString(R.string.account_delete))
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }

    override suspend fun getUrlAsync(): String? = when (val result = ProductWebUrlV2Request().execute()) {
        is MessageResult -> throw PrepareUrlException(result.message)
        is OkResult -> result.data.data.url
    }
}

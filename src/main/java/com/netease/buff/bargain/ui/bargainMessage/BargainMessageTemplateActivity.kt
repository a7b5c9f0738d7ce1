package com.netease.buff.bargain.ui.bargainMessage

import android.content.Intent
import androidx.fragment.app.Fragment
import app.listing.router.BargainRouter
import com.netease.buff.bargain.network.model.BargainMessageItem
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import roles.UserRole

/**
 * The bargain message templates: the passed ones to pick from and, for reviewers, the ones
 * awaiting review ([BargainMessageFragment]). A picked template goes to the [TemplateSelectCallback]
 * given to [start], and the screen closes.
 */
class BargainMessageTemplateActivity : BaseListActivity() {

    /** Hears which template the user picked. */
    interface TemplateSelectCallback {
        fun onSelected(data: BargainMessageItem)
    }

    companion object {
        /**
         * A callback cannot travel in an Intent, so the latest [start]'s waits here for the
         * screen; it is dropped once used or when the screen closes.
         */
        private var pendingCallback: TemplateSelectCallback? = null

        fun start(launchable: ActivityLaunchable, bargainMessageMode: String, historyHighestBargainPrice: String?, callback: TemplateSelectCallback) {
            pendingCallback = callback
            val args = BargainRouter.BargainMessageTemplateArgs(bargainMessageMode, historyHighestBargainPrice, UserRole.USER.value)
            launchable.startLaunchableActivity(Intent(launchable.launchableContext, BargainMessageTemplateActivity::class.java).putExtra("_arg", args), null)
        }
    }

    private val args: BargainRouter.BargainMessageTemplateArgs by lazy {
        (intent.getSerializableExtra("_arg") as? BargainRouter.BargainMessageTemplateArgs)!!
    }

    override fun createFragment(): Fragment = BargainMessageFragment.getNewInstance(
        args.bargainMessageMode, args.userRole ?: UserRole.USER.value, args.historyHighestBargainPrice,
        args.auditEnable, args.createEnable, args.superviseEnable
    )

    /** Passes [item] to the waiting callback and closes the screen. */
    fun onTemplateSelected(item: BargainMessageItem) {
        pendingCallback?.onSelected(item)
        pendingCallback = null
        finish()
    }

    override fun onDestroy() {
        if (isFinishing) {
            pendingCallback = null
        }
        super.onDestroy()
    }
}

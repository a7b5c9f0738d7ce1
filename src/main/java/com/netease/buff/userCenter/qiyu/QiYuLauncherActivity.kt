/*
 * Opens the QiYu customer-service screen for the logged-in account whose user id matches the uid
 * extra. It hands that account's user and session token to QiYuUtils, then runs two steps at once:
 * polling until QiYu.currentUid equals the uid, and an AccountRequest on a background context. A
 * MessageResult shows its message and finishes. An OkResult waits for the poll and then either
 * starts the QiYu service intent with the account's VIP level or shows an error and finishes. A
 * saved-state flag and onReResume both finish the activity instead of starting it again.
 */
package com.netease.buff.userCenter.qiyu

import app.userinfo.config.AccountConfigStore
import coroutine.DispatcherHolder
import util.launchAsync
import coroutine.withBackgroundContext
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.endpoints.OkResult
import app.like.QiYuUtils
import app.calrovel.QiYu
import com.netease.buff.R
import request.AccountRequest
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 根据 intent 中的 uid 找到对应的已登录账号，获取七鱼账号信息后打开七鱼客服。
 */
class QiYuLauncherActivity: BuffActivity() {
    companion object {

        private const val TITLE = "t"

        private const val UID = "u"

        /**
         * Put into every saved state, so an instance recreated from saved state finishes at once
         * instead of starting QiYu a second time.
         */
        private const val SAVED_INSTANCE_STATE_RESUMED = "s_r"

        private const val REQUEST_QI_YU = 1

        private const val WAITING_INIT_DELAY = 300L

        private const val WAITING_INIT_TIMEOUT = 3000L
        
        /**
         * Either extra may be null; a null uid makes the launch show a toast and finish.
         */
        fun createIntent(context: Context, title: String?, uid: String?) = Intent(context, QiYuLauncherActivity::class.java).apply {
            putExtra(TITLE, title)
            putExtra(UID, uid)
        }
    }

    private val title by lazy { intent.getStringExtra(TITLE) }
    private val uid by lazy { intent.getStringExtra(UID) }

    // 等待七鱼切换到当前 uid，超时返回 null
    private suspend fun waitForQiYuDaemon(): Boolean? = withTimeoutOrNull(WAITING_INIT_TIMEOUT) {
        // Checks every 300 ms, so about ten checks fit in the 3000 ms limit; the block yields true
        // only once the uid matches.
        while (QiYu.currentUid != uid) {
            delay(WAITING_INIT_DELAY)
        }
        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState?.getBoolean(SAVED_INSTANCE_STATE_RESUMED, false) == true) {
            finish()
        } else {
            checkAndLaunchQiYu()
        }
    }

    override fun onReResume() {
        super.onReResume()
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SAVED_INSTANCE_STATE_RESUMED, true)
        super.onSaveInstanceState(outState)
    }

    private fun checkAndLaunchQiYu() {
        if (uid == null) {
            toastLong(getString(R.string.qiyu_launch_failed))
            finish()
            return
        }
        // Takes the first account with a matching id; a hidden account counts as missing, while
        // hidden == null counts as visible.
        val qiYuAccount = AccountConfigStore.getAccountListOrEmpty().firstOrNull { it.user?.id == uid }?.takeIf { it.hidden != true }
        val token = qiYuAccount?.sessionId
        val user = qiYuAccount?.user
        if (qiYuAccount == null || token == null || token.isBlank() || user == null) {
            toastLong(getString(R.string.activity_sale_app_crash_msg))
            finish()
            return
        }
        // Called before polling starts, so the poll below waits for QiYu to report this uid.
        QiYuUtils.updateUser(user, token)
        lifecycleScope.launch {
            // Started before the request so the wait and the network call overlap.
            val waitingJob = launchAsync {
                waitForQiYuDaemon()
            }
            val request = AccountRequest(token, false)
            val result = withBackgroundContext {
                request.execute()
            }
            when (result) {
                is MessageResult -> {
                    val response = result.response
                    if (response != null && result.handledGlobally) {
                        // Runs on appScope so it outlives this activity, which finishes right
                        // after and cancels its lifecycleScope; the 700 ms delay comes first.
                        DispatcherHolder.appScope.launch {
                            delay(700)
                            request.handleGlobally(response)
                        }
                    }
                    toastLong(result.message)
                    finish()
                }
                is OkResult -> {
                    val model = result.data.data
                    // await gives null when the 3000 ms limit passes, and null goes to the error
                    // branch.
                    val daemonSucceed = waitingJob.await()
                    if (daemonSucceed == true) {
                        startQiYu(model.vipLevel)
                    } else {
                        val daemonUid = QiYu.lastErrorUid
                        val daemonFail = QiYu.lastErrorMessage
                        // Shows QiYu's own error only if it was recorded for this uid and is not
                        // blank.
                        if (daemonUid == uid && daemonFail != null && !daemonFail.isBlank()) {
                            toastLong(daemonFail)
                        } else {
                            toastLong(getString(R.string.qiyu_launch_failed))
                        }
                        finish()
                    }
                }
            }
        }
    }

    private fun startQiYu(vipLevel: Int?) {
        // If no intent can be built, returns without starting anything or finishing.
        val intent = QiYu.buildServiceIntentWithVip(this, title, vipLevel) ?: return
        startActivityForResult(intent, REQUEST_QI_YU)
    }
}

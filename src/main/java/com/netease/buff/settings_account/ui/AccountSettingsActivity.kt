/*
 * Account settings screen that first fills its views from the cached user in PersistentConfig,
 * then refreshes the user, the real-name status and the payment switches from the network and
 * repaints. populateUser wires the avatar, contact, security and deletion rows, and hands over to
 * sync() when no user is cached; sync calls populateUser again once the user refresh returns.
 * Avatar syncing has two steps: onAvatarClick works out the point cost and asks the user to
 * confirm it, then syncAvatar performs the sync and stores the new URL through AccountManager.
 * onCreate and onReResume run populateUser and sync only while logged in, and onReResume finishes
 * the screen otherwise.
 */
package com.netease.buff.settings_account.ui

import app.account.AccountManager
import android.os.Bundle
import android.view.View
import app.account.request.SyncSteamAvatarPointsRequest
import app.account.request.SyncSteamAvatarRequest
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.R
import com.netease.buff.settings_account.network.response.SyncSteamAvatarPointsResponse
import com.netease.buff.settings_account.network.response.SyncSteamAvatarResponse
import com.netease.buff.userCenter.model.CertTypeConfig
import com.netease.buff.userCenter.model.RealName
import com.netease.buff.userCenter.network.response.RealNameResponse
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.databinding.AccountSettingsBinding
import ui.dialog.DialogBuilderHelper
import app.tradeview.LoadingDialog
import kotlinx.coroutines.Job
import listener.OnSingleClickListener
import app.userCenter.request.RealNameRequest
import app.endpoints.OkResult
import router.AccountRouter
import app.listing.router.BankCardNavigator2
import router.PaymentRouter
import features.AppFeatureFlags
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.account.network.UserInfoRequest
import extensions.clickWithDebounce
import utils.fadeIn
import util.ViewUtils.getColorCompat
import extensions.hide
import extensions.launchOnUI
import extensions.loadImage
import utils.launchOnWorkers
import extensions.show
import extensions.withIOContext

class AccountSettingsActivity : BuffActivity() {

    /**
     * Assigned in onCreate before populateUser or sync run, so every other method may assume it is
     * set.
     */
    private lateinit var binding: AccountSettingsBinding

    /**
     * With no cached user nothing is drawn here; sync() fetches the user and its callback
     * re-enters this method to fill the views.
     */
    private fun populateUser() {
        val user = PersistentConfig.user ?: run {
            sync()
            return
        }
        binding.avatarView.loadImage(user.avatar, null)
        binding.avatarBlock.clickWithDebounce { onAvatarClick() }
        // Launched on a worker without awaiting its result, so the screen does not wait for the
        // point-cost request.
        launchOnWorkers {
            SyncSteamAvatarPointsRequest(true).seed()
        }
        binding.nickname.text = user.nickname

        binding.copyButton.setOnClickListener(object : OnSingleClickListener() {
            override fun onDebouncedClick(v: View) {
                AccountRouter.startAccountInfo(activity)
            }
        })

        // The email and Apple ID rows are always hidden, but the Apple ID text is still set,
        // falling back to an empty string when appleIdGlobal is null.
        binding.emailBlock.hide()
        binding.appleIdBlock.hide()
        binding.appleIdText.text = user.appleIdGlobal ?: ""

        binding.mobileAccount.clickWithDebounce {
            AccountRouter.startSecurityVerification(this, AccountRouter.Mode.BUFF_MOBILE)
        }
        binding.changePassword.clickWithDebounce {
            AccountRouter.startSecurityVerification(this)
        }
        binding.devicesManagement.clickWithDebounce {
            AccountRouter.startDevicesManagement(this)
        }
        binding.deleteAccount.show()
        binding.deleteAccount.clickWithDebounce {
            DeleteAccountActivity.start(this)
        }
        // Paints the payment row from the stored flags now; sync repaints it after the switches
        // are refreshed.
        updatePaymentSettings()
    }

    /**
     * Starts three independent refreshes (user info, real-name state and payment switches) whose
     * results each repaint only their own part of the screen.
     */
    private fun sync() {
        UserInfoRequest.refresh(this) {
            // The refresh callback can arrive after the screen has started closing, so the repaint
            // is skipped in that case.
            if (isFinishing) {
                return@refresh
            }

            populateUser()
        }
        updateIdentification()
        launchOnUI {
            val payments = arrayOf(
                SwitchSettings.Key.EJZB_AUTH,
                SwitchSettings.Key.EJZB_ON,
                SwitchSettings.Key.ALLOW_ALIPAY_FREE_PAY_ENTRY,
                SwitchSettings.Key.ALLOW_PAY_PASSWORD_ENTRY,
            )
            // The spread passes the four keys as varargs; only an OkResult triggers a repaint, and
            // any other result leaves the payment row as it was.
            val result = SwitchSettings.syncer.sync(*payments)
            if (result is OkResult<*>) {
                updatePaymentSettings()
            }
        }
    }

    /**
     * pointsUsed is the cost the user accepted in onAvatarClick's confirm dialog, and it is sent
     * with the sync request.
     */
    private fun syncAvatar(pointsUsed: Int): Job {
        return launchOnUI {
            val progressDialog = LoadingDialog(activity)
            // The loading message only shows up if the request takes longer than a second.
            val showLoadingJob = launchOnUIDelayed(1_000L) {
                progressDialog.messageView.text = getString(R.string.syncAvatarMessage)
                progressDialog.showLoading()
            }
            // Captured before the request so the final toast can tell an unchanged avatar from a
            // new one: if the returned URL equals this value, the already-updated message is
            // shown.
            val previousUrl = PersistentConfig.user?.avatar
            val data = withIOContext {
                SyncSteamAvatarRequest(pointsUsed).seed()
            }
            // Both steps are needed. Cancelling stops the delayed loader from appearing after a
            // fast response, and dismissing closes it if it had already been shown.
            progressDialog.dismiss()
            showLoadingJob.cancel()
            when (data) {
                is MessageResult<SyncSteamAvatarResponse> -> {
                    toastLong(data.message)
                }
                is OkResult<SyncSteamAvatarResponse> -> {
                    val url = data.data.data.avatarUrl
                    // If the cached user is gone by the time the response arrives, the new URL is
                    // neither stored nor shown.
                    val user = PersistentConfig.user ?: return@launchOnUI
                    AccountManager.updateUser(user.copy(avatar = url))
                    binding.avatarView.loadImage(url, null)
                    toastLong(getString(if (url == previousUrl) R.string.syncAvatarAlreadyUpdated else R.string.syncAvatarUpdated))
                }
            }
        }
    }

    /**
     * The cached real-name state is painted right away, then replaced by the fresh one; if the
     * request does not return an OkResult, the cached state stays on screen.
     */
    private fun updateIdentification(): Job {
        return launchOnUI {
            val certConfig = CertTypeConfig.current()
            val cachedRealName = certConfig?.realName
            if (cachedRealName != null) {
                applyRealNameState(cachedRealName)
            }
            val result = withIOContext {
                RealNameRequest().seed()
            }
            if (result is OkResult<RealNameResponse>) {
                applyRealNameState(result.data.data)
            }
        }
    }

    /**
     * Called up to twice per refresh, once with cached data and once with fresh data, so the
     * fade-in can run twice.
     */
    private fun applyRealNameState(realName: RealName) {
        val ok = realName.verified
        if (ok) {
            // Verified rows get secondary-colored text and are made non-clickable.
            binding.realIdentification.isClickable = false
            binding.realIdentificationState.text = getString(R.string.userCenter_realName_hasDone)
            binding.realIdentificationState.setTextColor(getColorCompat(this, R.color.colorSecondaryText))
        } else {
            binding.realIdentificationState.text = getString(R.string.userCenter_pleaseDoRealName)
            // Unverified rows get primary-colored text and open the recommended verification flow
            // for the account real-name scene.
            binding.realIdentification.clickWithDebounce {
                BankCardNavigator2.launchRecommendedVerify(activity, recommendedCertTypeScene = CertTypeConfig.CertTypeScene.ACCOUNT_REAL_NAME)
            }
            binding.realIdentificationState.setTextColor(getColorCompat(this, R.color.colorPrimary))
        }
        binding.realIdentificationState.fadeIn()
    }

    private fun updatePaymentSettings() {
        // The row shows if either flag is true. For example, pay password entry false and Alipay
        // free pay true still shows it.
        val enabled = UserInfoConfigStore.showPayPasswordEntry || UserInfoConfigStore.allowAlipayFreePayEntry
        if (enabled) {
            binding.paymentSettings.show()

            binding.paymentSettings.clickWithDebounce {
                // Navigation is wrapped in requireLogin, so the payment screen opens through that
                // login check.
                AppFeatureFlags.requireLogin(activity) {
                    PaymentRouter.startPaymentSettings(this@AccountSettingsActivity)
                }
            }
            binding.paymentSettings.setTextColor(getColorCompat(this, R.color.colorTextPrimary))
        } else {
            binding.paymentSettings.hide()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AccountSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The block is empty, so nothing runs on success here; filling the screen depends on the
        // separate isLoggedIn check below.
        AppFeatureFlags.requireLogin(this) {}

        if (AppFeatureFlags.isLoggedIn()) {
            populateUser()
            sync()
        }
    }

    /**
     * Repopulates and re-syncs on each re-resume so data changed on other screens shows up here,
     * and closes the screen if the user is no longer logged in.
     */
    override fun onReResume() {
        super.onReResume()

        if (AppFeatureFlags.isLoggedIn()) {
            populateUser()
            sync()
        } else {
            finish()
        }
    }

    /**
     * A points value of 0 means the cost is not known yet.
     */
    fun onAvatarClick(points: Int = 0) {
        // Syncing needs a Steam ID, so a null or blank one stops here with an explanatory dialog.
        if (PersistentConfig.user?.steamId.isNullOrBlank()) {
            DialogBuilderHelper.builder(activity)
                .setMessageRes(R.string.syncAvatarSteamIdEmpty)
                .setConfirmButton(R.string.dialog_iknow, null)
                .setCancelable(true)
                .show()
            return
        }

        launchOnWorkers {
            SyncSteamAvatarPointsRequest(true).seed()
        }
        // An explicit nonzero argument wins, otherwise the cached cost is used. For example,
        // points=5 gives 5, while points=0 with a null cache gives null and falls through to a
        // fresh request.
        val expectPoints: Int? = points.takeIf { it != 0 } ?: SyncSteamAvatarPointsRequest.cachedPoints

        // A null or negative expected cost takes the request branch below instead of the confirm
        // dialog.
        if (expectPoints != null && expectPoints >= 0) {
            val message = when (expectPoints) {
                // A cost of 0 still shows a confirm dialog, with the no-cost message, and then
                // syncs with 0.
                0 -> getString(R.string.syncAvatarPointsNoNeed)
                else -> getString(R.string.syncAvatarPointsMessage, expectPoints)
            }
            DialogBuilderHelper.builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_continue) { _, _ ->
                    launchOnWorkers {
                        SyncSteamAvatarPointsRequest(true).seed()
                    }
                    // Runs only after the user confirms. Cancelling or dismissing the dialog
                    // performs no sync.
                    syncAvatar(expectPoints)
                }
                .setNegativeButton(R.string.dialog_cancel, null)
                .setCancelable(true)
                .show()
        } else {
            // Fetches the cost with the default request and uses the same one-second delayed
            // loader as syncAvatar.
            launchOnUI {
                val progressDialog = LoadingDialog(activity)
                val syncJob = launchOnUIDelayed(1_000L) {
                    progressDialog.messageView.text = getString(R.string.syncAvatarMessage)
                    progressDialog.showLoading()
                }
                val result = withIOContext {
                    SyncSteamAvatarPointsRequest().seed()
                }
                progressDialog.dismiss()
                syncJob.cancel()

                when (result) {
                    is MessageResult<SyncSteamAvatarPointsResponse> -> {
                        toastLong(result.message)
                    }
                    is OkResult<SyncSteamAvatarPointsResponse> -> {
                        val data = result.data.data
                        val pointsResult = data.points
                        // A negative cost means syncing is not allowed. Otherwise the method
                        // re-enters itself with the fetched cost; for example, 3 leads to the
                        // confirm dialog for 3 points, while 0 is filtered out by takeIf and goes
                        // back through the cached value.
                        if (pointsResult < 0) {
                            toastLong(getString(R.string.syncAvatarNotAllowed))
                        } else {
                            onAvatarClick(pointsResult)
                        }
                    }
                }
            }
        }
    }
}

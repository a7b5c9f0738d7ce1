/*
 * Drives the auto-retrieval switch for a Steam account. bindToggle sets the switch to the stored
 * state and sends each user toggle either into an authorization-then-enable path or into a
 * turn-off confirmation. Enabling runs through runAuthorization and then
 * handleAutoRetrievalToggle. That step either shows a Steam login dialog or syncs the saved cookie
 * to the server before updateAutoRetrieval posts the change. updateAutoRetrieval sends
 * AutoRetrievalRequest and, on success, writes the new state through SteamMarket. Rejected or
 * cancelled paths set the switch to !isChecked, which is the stored value again, so the listener's
 * equality check stops the re-entry.
 */
package settings.steam.autoretrieval

import util.CoroutineLauncher
import retrieval.AutoRetrievalState
import retrieval.AutoRetrievalStateUtils
import app.market.steam.SteamMarket
import com.netease.buff.R
import res.Strings
import android.widget.CompoundButton
import app.userCenter.request.AutoRetrievalRequest
import app.userCenter.request.SyncSteamCookieToServerRequest
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.account.model.User.SteamSessionAuthorizationState
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.SteamConfig
import com.netease.buff.entry.SteamWebActivity
import com.netease.buff.market.search.model.SteamAccountInfo
import com.netease.ps.sparrow.activity.ActivityLaunchable
import authorization.AuthorizationFlow
import kotlinx.coroutines.Job
import features.AppFeatureFlags
import ui.dialog.DialogBuilderHelper

/**
 * 自动收货工具类
 */
object AutoRetrievalUtils {

    /**
     * 设置自动收货开关
     * @param activity 当前的Activity
     * @param buttonView 自动收货开关
     * @param isChecked buttonView被点击之后的checked状态
     * @param steamAccountInfo 当前steamaccountInfo的值
     * */
    private fun updateAutoRetrieval(
        activity: BuffActivity,
        buttonView: CompoundButton,
        isChecked: Boolean,
        steamAccountInfo: SteamAccountInfo,
    ) {
        // If the stored state already equals the requested one, nothing is sent. This also makes
        // the programmatic reverts below end here.
        if (AutoRetrievalStateUtils.isEnabled(steamAccountInfo.getAutoRetrievalState()) == isChecked) {
            return
        }
        // The switch stays disabled until one of the two callbacks runs, so a second toggle cannot
        // start a parallel request.
        buttonView.isEnabled = false
        // The request runs in a coroutine launched through CoroutineLauncher for this activity.
        // Both callbacks then update the switch.
        CoroutineLauncher.launch(activity) {
            AutoRetrievalRequest(isChecked, steamAccountInfo.steamId).call(
                onFailure = { response ->
                    buttonView.isChecked = !isChecked
                    buttonView.isEnabled = true
                    activity.toastShort(response.message)
                },
                onSuccess = {
                    buttonView.isEnabled = true
                    val value = if (isChecked) {
                        // The checked value maps to OPEN or CLOSE. This state is written only
                        // after the server accepted the request.
                        AutoRetrievalState.AUTO_RETRIEVAL_OPEN
                    } else {
                        AutoRetrievalState.AUTO_RETRIEVAL_CLOSE
                    }
                    SteamMarket.setAutoRetrievalState(activity, steamAccountInfo.steamId, value)
                    buttonView.isChecked = isChecked
                })
        }
    }

    /**
     * 开启自动收货的预处理流程,检查授权状态,进行授权弹窗等
     * @param activity 当前的Activity
     * @param buttonView 自动收货开关
     * @param isChecked buttonView被点击之后的checked状态
     * @param steamAccountInfo 当前steamaccountInfo的值
     * */
    private fun turnOnAutoRetrievalPreview(
        activity: BuffActivity,
        buttonView: CompoundButton,
        isChecked: Boolean,
        steamAccountInfo: SteamAccountInfo,
    ): Job {
        // The returned Job is ignored by the caller in bindToggle.
        return CoroutineLauncher.launch(activity) {
            // These three local functions are passed as callbacks to runAuthorization.
            fun applyAuthorizationState() {
                val stateId = UserInfoConfigStore.steamSessionAuthenticationState
                // The stored id is matched against the enum ids. A null id, or an id no entry has,
                // yields null.
                val authorizationState = stateId?.let { id ->
                    SteamSessionAuthorizationState.values().firstOrNull { it.id == id }
                }
                when (authorizationState) {
                    SteamSessionAuthorizationState.AUTHORIZED -> {
                        handleAutoRetrievalToggle(activity, buttonView, isChecked, steamAccountInfo)
                    }

                    // A null state is handled exactly like UNAUTHORIZED: the switch goes back to
                    // its previous value and nothing is sent.
                    SteamSessionAuthorizationState.UNAUTHORIZED, null -> {
                        //如果没有登录上就不能切换成自动收货了
                        buttonView.isChecked = !isChecked
                    }
                }
            }
            fun revertCheck() {
                buttonView.isChecked = !isChecked
            }
            // Unlike applyAuthorizationState, this callback goes straight to the enable flow
            // without reading the stored authorization state.
            fun enableAfterAuth() {
                handleAutoRetrievalToggle(activity, buttonView, isChecked, steamAccountInfo)
            }

            AuthorizationFlow.runAuthorization(activity, ::applyAuthorizationState, ::revertCheck, ::enableAfterAuth)
        }
    }

    /**
     * 点击开启自动收货的主流程
     */
    fun handleAutoRetrievalToggle(
        activity: BuffActivity,
        buttonView: CompoundButton,
        isChecked: Boolean,
        steamAccountInfo: SteamAccountInfo,
    ) {
        val steamId = steamAccountInfo.steamId
        val isSet = SteamConfig.isCookieSaved(steamId)
        // Despite its name, this is true only when the state is AUTO_RETRIEVAL_INVALID. In that
        // case the saved cookie is not synced, and the login dialog is shown instead.
        val isOpenSuccess = steamAccountInfo.getAutoRetrievalState() == AutoRetrievalState.AUTO_RETRIEVAL_INVALID
        //第一步,判断是否设置过自动收货
        if (isSet) {
            // Outcomes: no saved cookie leads to the login dialog. A saved cookie with state
            // INVALID also leads to the login dialog. A saved cookie with any other state triggers
            // a cookie sync, with a one-time confirmation hint before it.
            if (isOpenSuccess) {
                showEnableConfirmDialogDetailed(activity, buttonView, isChecked, steamAccountInfo)
            } else {
                // 获取当前的cookie，然后同步给服务端
                val cookie = SteamConfig.getCookie(steamId)
                val shouldShowDialog = PersistentConfig.shouldShowOpenAutoRetrievalConfirmHint
                if (shouldShowDialog) {
                    // The flag is cleared before the dialog is shown, so the hint appears at most
                    // once.
                    PersistentConfig.shouldShowOpenAutoRetrievalConfirmHint = false
                    // This dialog has only a positive button and cannot be cancelled, so the only
                    // way out is to go ahead with the sync.
                    DialogBuilderHelper.builder(activity)
                            .setTitle(R.string.auto_retrieval_open_confirm_hint)
                            .setPositiveButton(R.string.auto_retrieval_turn_on) { _, _ ->
                                SyncSteamCookieToServerRequest.sync(
                                    cookie,
                                    steamId,

                                    { syncSteamCookieToServerResponse ->
                                        if (syncSteamCookieToServerResponse.responseCode == "Invalid Steam Cookie") {
                                            // A response whose code equals "Invalid Steam Cookie"
                                            // sends the user to log in again instead of showing
                                            // its message.
                                            showEnableConfirmDialogDetailed(activity, buttonView, isChecked, steamAccountInfo)
                                        } else {
                                            // Any other response in this callback reverts the
                                            // switch and toasts the server message.
                                            buttonView.isChecked = !isChecked
                                            activity.toastShort(syncSteamCookieToServerResponse.message)
                                        }
                                    }, { updateAutoRetrieval(activity, buttonView, isChecked, steamAccountInfo) })
                            }
                            .setCancelable(false)
                            .show()
                } else {
                    // This is the same sync as in the hint dialog, just without the confirmation
                    // step. Both copies use identical callbacks.
                    SyncSteamCookieToServerRequest.sync(
                        cookie,
                        steamId,

                        { syncSteamCookieToServerResponse ->
                            if (syncSteamCookieToServerResponse.responseCode == "Invalid Steam Cookie") {
                                showEnableConfirmDialogDetailed(activity, buttonView, isChecked, steamAccountInfo)
                            } else {
                                buttonView.isChecked = !isChecked
                                activity.toastShort(syncSteamCookieToServerResponse.message)
                            }
                        },
                        { updateAutoRetrieval(activity, buttonView, isChecked, steamAccountInfo) }
                    )
                }
            }
        } else {
            //第二步,未设置过则弹窗引导登录steam
            showEnableConfirmDialogDetailed(activity, buttonView, isChecked, steamAccountInfo)
        }
    }

    /**
     * 弹窗提示登录steam,点击确定之后打开steam登录页
     */
    private fun showEnableConfirmDialogDetailed(
        activity: BuffActivity,
        buttonView: CompoundButton,
        isChecked: Boolean,
        steamAccountInfo: SteamAccountInfo,
    ) {
        // The message names the account by steamName, falling back to steamId when the name is
        // null.
        DialogBuilderHelper.builder(activity)
            .setMessage(
                activity.getString(
                    R.string.auto_retrieval_steam_login_message,
                    steamAccountInfo.steamName ?: steamAccountInfo.steamId
                )
            )
            .setPositiveButton(Strings.goToSteamLogin) { _, _ ->
                buttonView.isChecked = !isChecked
                // The switch is reverted before the login page opens. Auto-retrieval is therefore
                // not turned on by this dialog; the user must toggle again after logging in.
                openSteamLoginPage(activity, steamAccountInfo.steamId)
            }
            .setNegativeButton(Strings.cancel) { _, _ ->
                buttonView.isChecked = !isChecked
            }
            .setCancelable(false)
            .show()
    }

    /**
     * 弹窗之后的登入steam流程
     */
    private fun openSteamLoginPage(launcher: ActivityLaunchable, steamId: String) {
        // The saved login is dropped so the login page starts a new session.
        SteamConfig.clearCurrent()
        // Nothing in this object reads the result for requestCode 128.
        SteamWebActivity.launch(
            launcher = launcher,
            requestCode = 128,
            url = "https://steamcommunity.com/login/home/",
            title = launcher.launchableContext.getString(Strings.goToSteamLogin),
            mode = SteamWebActivity.Mode.BUYER_LOGIN,
            enableBoostingPromptOnStartUp = true
        )
    }

    /**
     * 绑定自动收货开关,然后检查steam登录态,并弹起授权流程
     */
    fun bindToggle(activity: BuffActivity,buttonView: CompoundButton, steamAccountInfo: SteamAccountInfo,onChecked : () -> Unit = {}){
        // The listener is removed first, so setting the switch to the stored state does not start
        // a toggle flow. Calling bindToggle again replaces any earlier listener.
        buttonView.setOnCheckedChangeListener(null)
        buttonView.isChecked = AutoRetrievalStateUtils.isEnabled(steamAccountInfo.getAutoRetrievalState())
        // Each user toggle first passes through AppFeatureFlags.requireLogin before the body runs.
        buttonView.setOnCheckedChangeListener { compoundButton, isChecked ->
            AppFeatureFlags.requireLogin(activity) {
                // A toggle that matches the stored state is ignored. This is how the !isChecked
                // reverts elsewhere end without further action.
                if (isChecked == AutoRetrievalStateUtils.isEnabled(steamAccountInfo.getAutoRetrievalState())) {
                    return@requireLogin
                }
                if (isChecked) {
                    // Turning on always goes through the authorization flow before any request is
                    // sent.
                    turnOnAutoRetrievalPreview(
                        activity,
                        compoundButton,
                        isChecked,
                        steamAccountInfo
                    )
                    // onChecked runs right after the coroutine is launched, not after it finishes.
                    // It is called even if enabling later fails or is cancelled.
                    onChecked.invoke()

                } else {
                    //关闭自动收货的流程
                    DialogBuilderHelper.builder(activity)
                            .setTitle(Strings.turnOffAutoRetrievalConfirm)
                            .setPositiveButton(Strings.turnOff) { _, _ ->
                                // 关闭自动收货
                                updateAutoRetrieval(
                                    activity,
                                    compoundButton,
                                    isChecked,
                                    steamAccountInfo
                                )
                            }
                            .setNegativeButton(Strings.keepOn) { _, _ ->
                                compoundButton.isChecked = !isChecked
                            }
                            .setCancelable(false)
                            .show()
                }

            }
        }
    }
}

/*
 * Lets the user turn an auto-retrieval setting on or off, but only when a Steam session is saved
 * whose cookie matches the account's bound Steam ID. Each resume fetches the needed settings, and
 * the switch is shown only on success with a Steam cookie present; otherwise the status view shows
 * a failure with retry. Turning on runs an authorization step, then checks the saved Steam session
 * and syncs its cookie before the change request is sent; turning off asks for confirmation first.
 * Every rejected path reverts the switch. Returning from the Steam login page resumes the turn-on
 * path.
 */
package com.netease.buff.settings_preferences.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import com.netease.buff.account.model.User
import qe.AppSession
import com.netease.buff.core.BuffActivity
import com.netease.buff.R
import com.netease.buff.core.model.config.SteamConfig
import com.netease.buff.core.network.OkResult
import app.userCenter.request.SyncSteamCookieToServerRequest
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.core.model.config.normalizeSteamId
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.SteamWebActivity
import com.netease.buff.databinding.PreferencesAutoRetrievalBinding
import ui.dialog.DialogBuilderHelper as DialogHelper
import fetch.SettingsFetcher
import features.AppFeatureFlags
import kotlinx.coroutines.Job
import prefs.LoginPreferences
import authorization.AuthorizationFlow
import app.userCenter.request.AutoRetrievalRequest
import res.Strings
import extensions.hide
import kotlinx.coroutines.launch
import extensions.show

class PreferencesAutoRetrievalActivity : BuffActivity() {

    companion object {}

    private lateinit var viewBinding: PreferencesAutoRetrievalBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding is created here, before onResume, because every other method reads views
        // through it.
        viewBinding = PreferencesAutoRetrievalBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        viewBinding.statusView.showLoading()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back from the Steam login page or from a dialog
        // refetches the settings and rebuilds the switch state.
        fetchAutoRetrieval()

        // The retry listener is set again on each resume and always points at the same fetch.
        viewBinding.statusView.setOnRetryListener { fetchAutoRetrieval() }
    }

    private fun openSteamLogin() {
        // The current Steam session is cleared first, so the login page starts fresh; the 0 passed
        // below is the request code that onActivityResult checks.
        SteamConfig.clearCurrent()
        SteamWebActivity.launch(
            this,
            0,
            "https://steamcommunity.com/login/home/",
            getString(R.string.go_to_steam_login),
            SteamWebActivity.Mode.BUYER_LOGIN,
            enableBoostingPromptOnStartUp = true
        )
    }

    private fun setupAutoRetrievalSwitch() {
        viewBinding.container.hide()
        // The switch is set from the stored flag ("1" means on). On a repeat call, a listener from
        // an earlier call may fire here, but the value then matches the flag, so the listener does
        // nothing.
        viewBinding.autoRetrievalSwitch.isChecked = LoginPreferences.autoRetrievalFlag() == "1"
        viewBinding.autoRetrievalSwitch.setOnCheckedChangeListener { compoundButton, checked ->
            AppFeatureFlags.requireLogin(activity) {
                val originalChecked = LoginPreferences.autoRetrievalFlag() == "1"
                // Reverting the switch with isChecked = !checked fires this listener again with
                // the stored value; this equality check makes that call a no-op instead of
                // starting another flow.
                if (checked == originalChecked) {
                    Unit
                } else if (checked) {
                    // Turning on goes through authorization and the Steam checks; turning off only
                    // needs the confirmation below.
                    turnOnAutoRetrievalPreview(compoundButton, checked)
                } else {
                    DialogHelper.builder(activity)
                        .setMessage(Strings.turnOffAutoRetrievalConfirm)
                        .setPositiveButton(Strings.turnOff) { _, _ ->
                            updateAutoRetrievalStatus(compoundButton, checked)
                        }
                        .setNegativeButton(Strings.keepOn) { _, _ ->
                            compoundButton.isChecked = !checked
                        }
                        .setCancelable(false)
                        .show()
                }
            }
        }
    }

    // Asks the user to log in to Steam; the switch is reverted either way
    private fun showTurnOffDialog(compoundButton: CompoundButton, checked: Boolean) {
        DialogHelper.builder(activity)
            .setMessage(Strings.steamLoginRequired)
            .setPositiveButton(Strings.goToSteamLogin) { _, _ ->
                compoundButton.isChecked = !checked
                openSteamLogin()
            }
            .setNegativeButton(Strings.cancel) { _, _ ->
                compoundButton.isChecked = !checked
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Returns the coroutine Job but callers ignore it, so a retry during a pending fetch starts a
     * second one.
     */
    private fun fetchAutoRetrieval(): Job = activity.launch {
        val result = SettingsFetcher.fetch(
            arrayOf(
                SettingsFetcher.Feature.ALLOW_AUTO_RETRIEVAL,
                SettingsFetcher.Feature.SHOW_ALLOW_AUTO_RETRIEVAL
            )
        )
        if (result is MessageResult<*>) {
            viewBinding.container.show()
            viewBinding.statusView.setFailed(result.message)
        } else if (result is OkResult<*>) {
            // The settings loaded but there is no Steam cookie, so a failure message is shown
            // instead of the switch.
            if (!LoginPreferences.hasSteamCookie()) {
                viewBinding.container.show()
                viewBinding.statusView.setFailed(Strings.steamCookieMissing)
            } else {
                viewBinding.statusView.showContent()
                // The switch is wired only after content is shown, so the listener cannot fire
                // before the settings are loaded.
                setupAutoRetrievalSwitch()
            }
        }
    }

    private fun handleAutoRetrievalChecked(compoundButton: CompoundButton, checked: Boolean) {
        val currentSteamId = AppSession.currentUser()?.steamId
        // Without a bound Steam ID there is nothing to compare the saved session against, so the
        // change is rejected at once.
        if (currentSteamId == null) {
            toastLong(getString(Strings.steamNotBound))
            compoundButton.isChecked = !checked
            return
        }
        val cookie = SteamConfig.getCookie(currentSteamId)
        val savedSteamId = normalizeSteamId(SteamConfig.liveSteamId())
        // savedCanLogin is true only when the live Steam ID is non-empty and has a saved cookie; a
        // null or empty ID counts as no session.
        val savedCanLogin = if (!savedSteamId.isNullOrEmpty()) {
            SteamConfig.isCookieSaved(savedSteamId)
        } else {
            false
        }
        val sameUser = savedSteamId == currentSteamId
        val internalState = LoginPreferences.isSteamLoggedIn()
        if (savedCanLogin) {
            if (sameUser) {
                // Decision order: a saved session for the same user that is flagged as logged in
                // leads to a login prompt. An expired cookie gets a one-time verify dialog.
                // Otherwise the cookie is synced directly. No saved session at all also leads to
                // the login prompt.
                if (internalState) {
                    showTurnOffDialog(compoundButton, checked)
                } else if (LoginPreferences.isCookieExpired()) {
                    // The expired flag is cleared before the dialog is shown, so a later attempt
                    // skips this dialog and syncs directly.
                    LoginPreferences.setCookieExpired(false)
                    DialogHelper.builder(activity)
                        .setMessage(Strings.steamCookieExpired)
                        .setPositiveButton(Strings.verifySteamCookie) { _, _ ->
                            SyncSteamCookieToServerRequest.sync(cookie, currentSteamId, { messageResult ->
                                if (messageResult.responseCode == "Invalid Steam Cookie") {
                                    showTurnOffDialog(compoundButton, checked)
                                } else {
                                    compoundButton.isChecked = !checked
                                    toastShort(messageResult.message)
                                }
                            }) {
                                // A successful sync hands off to updateAutoRetrievalStatus, which
                                // sends the actual on/off request.
                                updateAutoRetrievalStatus(compoundButton, checked)
                            }
                        }
                        .setCancelable(false)
                        .show()
                } else {
                    SyncSteamCookieToServerRequest.sync(cookie, currentSteamId, { messageResult ->
                        if (messageResult.responseCode == "Invalid Steam Cookie") {
                            showTurnOffDialog(compoundButton, checked)
                        } else {
                            compoundButton.isChecked = !checked
                            toastShort(messageResult.message)
                        }
                    }) {
                        updateAutoRetrievalStatus(compoundButton, checked)
                    }
                }
            } else {
                // The saved Steam session belongs to another account
                DialogHelper.builder(activity)
                    .setMessage(Strings.steamAccountMismatch)
                    .setPositiveButton(Strings.switchSteamAccount) { _, _ ->
                        compoundButton.isChecked = !checked
                        openSteamLogin()
                    }
                    .setNegativeButton(Strings.cancelSwitch) { _, _ ->
                        compoundButton.isChecked = !checked
                    }
                    .setCancelable(false)
                    .show()
            }
        } else {
            showTurnOffDialog(compoundButton, checked)
        }
    }

    private fun turnOnAutoRetrievalPreview(compoundButton: CompoundButton, checked: Boolean): Job = launch {
        AuthorizationFlow.runAuthorization(
            activity,
            {
                val stateId = UserInfoConfigStore.steamSessionAuthenticationState
                val state = if (stateId != null) {
                    // A stored state ID that matches no enum value gives null, which is handled
                    // like UNAUTHORIZED and reverts the switch.
                    User.SteamSessionAuthorizationState.values().firstOrNull { it.id == stateId }
                } else {
                    null
                }
                when (state) {
                    User.SteamSessionAuthorizationState.AUTHORIZED -> handleAutoRetrievalChecked(compoundButton, checked)
                    User.SteamSessionAuthorizationState.UNAUTHORIZED, null -> compoundButton.isChecked = !checked
                    else -> {}
                }
            },
            {
                compoundButton.isChecked = !checked
            }
        ) {
            // The trailing callback continues straight to the Steam session checks, with no state
            // lookup.
            handleAutoRetrievalChecked(compoundButton, checked)
        }
    }

    private fun updateAutoRetrievalStatus(compoundButton: CompoundButton, checked: Boolean) {
        if (AppSession.currentUser() == null) {
            compoundButton.isChecked = !checked
            return
        }
        val originalChecked = LoginPreferences.autoRetrievalFlag() == "1"
        // If the stored flag already matches, no request is sent; this also stops the switch
        // update on success from triggering a second request.
        if (originalChecked == checked) {
            return
        }
        // The switch is disabled while the request is in flight, so repeated taps cannot send
        // overlapping requests; both callbacks enable it again.
        compoundButton.isEnabled = false
        launch {
            AutoRetrievalRequest(checked, AppSession.currentUser()?.steamId.orEmpty()).call(
                onFailure = { messageResult ->
                    compoundButton.isChecked = !checked
                    compoundButton.isEnabled = true
                    toastShort(messageResult.message)
                },
                onSuccess = {
                    compoundButton.isEnabled = true
                    LoginPreferences.saveAutoRetrieval(if (checked) "1" else "2")
                    compoundButton.isChecked = checked
                    finish()
                }
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the Steam login page
        if (requestCode == 0) {
            // After login, the account's bound Steam ID must exist and must equal the normalized
            // live session ID; if the live ID is null, nothing happens.
            val savedSteamId = AppSession.currentUser()?.steamId
            val savedSteamIdNormalized = normalizeSteamId(SteamConfig.liveSteamId())
            if (savedSteamId == null) {
                toastLong(getString(Strings.steamNotBound), false)
                return
            }
            if (savedSteamIdNormalized != null) {
                if (savedSteamIdNormalized != savedSteamId) {
                    toastShort(getString(Strings.steamLoginMismatch), false)
                } else if (SteamConfig.isCookieSaved(savedSteamIdNormalized)) {
                    LoginPreferences.setSteamLoginEnabled(false)
                    // The turn-on check is run again with checked = true, as if the user had
                    // switched it on; the switch was reverted before the login page opened.
                    handleAutoRetrievalChecked(viewBinding.autoRetrievalSwitch, true)
                }
            }
        }
    }
}

/*
 * load syncs the two server switches and hooks each one only after setting it; a toggle sends its
 * change and reloads only when the change is refused. Setting the password runs as a chain.
 * sendAuthCode makes the status request and then asks for the code, and verifyAuthCode checks that
 * code. It either goes straight to askNewPassword or first opens the real-name screen, keeping the
 * key in pendingAuthKey until onActivityResult gets the verified result. askNewPassword sends the
 * key with the new password and reloads on success.
 */
package com.netease.buff.pay_settings.ui

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import com.netease.buff.R
import extensions.onClick
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.PayPasswordSettingsBinding
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.launch
import pay.settings.request.OneStepPaymentRequest
import pay.settings.request.PasswordVerifyInfo
import pay.settings.request.PayPasswordStatusRequest
import pay.settings.request.PayPasswordSwitchRequest
import pay.settings.request.PayPasswordVerifyAuthCodeRequest
import pay.settings.request.PayPasswordVerifyRequest
import ui.dialog.DialogBuilderHelper

/**
 * Turns paying with the pay password on or off, and paying small amounts without it (free pay); sets a new pay
 * password: an SMS code is sent and checked, the user's real name is checked with it where the server asks
 * ([PayPasswordRealNameActivity]), then the password is set with the key the check gave.
 */
class PayPasswordSettingsActivity : BuffActivity() {

    companion object {
        /**
         * Request code of the real-name screen; onActivityResult acts only on results carrying it.
         */
        private const val REQUEST_REAL_NAME = 1

        /** What [PayPasswordRealNameActivity] answers once the real name is checked. */
        private const val RESULT_REAL_NAME_VERIFIED = 101

        fun start(launchable: ActivityLaunchable) {
            launchable.startLaunchableActivity(Intent(launchable.launchableContext, PayPasswordSettingsActivity::class.java), null)
        }
    }

    private lateinit var binding: PayPasswordSettingsBinding

    /** The key of the SMS code checked, kept while the real name is checked with it. */
    private var pendingAuthKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PayPasswordSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.stateView.setOnRetryListener { load() }
        // Starts the password chain; each step runs only after the one before it succeeded.
        binding.setPassword.onClick { sendAuthCode() }
        load()
    }

    private fun load() {
        binding.stateView.showLoading()
        // Both listeners are taken off before the switches are set from the synced values;
        // otherwise setting them would fire switch requests. Each listener is put back after its
        // switch is set.
        binding.allowSwitch.setOnCheckedChangeListener(null)
        binding.freePaySwitch.setOnCheckedChangeListener(null)
        launch {
            // Both keys are synced in one call; on failure both switches stay without listeners
            // until a retry succeeds.
            when (val result = SwitchSettings.syncer.sync(SwitchSettings.Key.ALLOW_PAY_PASSWORD, SwitchSettings.Key.ALLOW_FREE_PAY_PASSWORD)) {
                is MessageResult -> binding.stateView.setFailed(result.message)
                is OkResult -> {
                    binding.stateView.showContent()
                    // A missing value counts as off, because only true checks the switch.
                    binding.allowSwitch.isChecked = result.data.data.userMetaList.allowPayPassword == true
                    binding.allowSwitch.setOnCheckedChangeListener { _, checked -> switch(checked) }
                    binding.freePaySwitch.isChecked = result.data.data.userMetaList.allowOneStepPayment == true
                    binding.freePaySwitch.setOnCheckedChangeListener { _, checked -> switchFreePay(checked) }
                }
            }
        }
    }

    private fun switch(allow: Boolean) {
        // Disabled while the request runs; on success the switch keeps the user's position and
        // nothing is reloaded.
        binding.allowSwitch.isEnabled = false
        launch {
            val result = PayPasswordSwitchRequest(allow, null).execute()
            binding.allowSwitch.isEnabled = true
            // A refused change shows why and puts the switch back as the server has it.
            if (result is MessageResult) {
                toastShort(result.message)
                load()
            }
        }
    }

    private fun switchFreePay(allow: Boolean) {
        binding.freePaySwitch.isEnabled = false
        launch {
            // The free-pay switch follows the same pattern as the password switch, through
            // OneStepPaymentRequest.
            val result = OneStepPaymentRequest(allow).execute()
            binding.freePaySwitch.isEnabled = true
            if (result is MessageResult) {
                toastShort(result.message)
                load()
            }
        }
    }

    /** Has the SMS code sent, then asks for it. */
    private fun sendAuthCode() {
        launch {
            // The code dialog opens only when this request succeeds; a failure shows its message
            // and nothing more.
            when (val result = PayPasswordStatusRequest().execute()) {
                is MessageResult -> toastShort(result.message)
                is OkResult -> askText(R.string.pay_password_sms_code_hint, InputType.TYPE_CLASS_NUMBER) { verifyAuthCode(it) }
            }
        }
    }

    private fun verifyAuthCode(code: String) {
        launch {
            // The typed code goes to the server as the smsAuthCode of a PasswordVerifyInfo.
            when (val result = PayPasswordVerifyAuthCodeRequest(PasswordVerifyInfo(smsAuthCode = code)).execute()) {
                is MessageResult -> toastShort(result.message)
                is OkResult -> {
                    // A success without data ends the chain silently.
                    val data = result.data.data ?: return@launch
                    if (data.needRealName) {
                        // The key is kept so that onActivityResult can continue with it; the
                        // real-name screen also gets both the code and the key.
                        pendingAuthKey = data.authKey
                        PayPasswordRealNameActivity.start(this@PayPasswordSettingsActivity, PasswordVerifyInfo(smsAuthCode = code, authKey = data.authKey), REQUEST_REAL_NAME)
                    } else {
                        // A missing key is sent as an empty string.
                        askNewPassword(data.authKey.orEmpty())
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val key = pendingAuthKey
        // All three conditions must hold, for example requestCode 1 with resultCode 101 and a kept
        // key; any other result, such as a cancel, leaves the key kept and asks for nothing.
        if (requestCode == REQUEST_REAL_NAME && resultCode == RESULT_REAL_NAME_VERIFIED && key != null) {
            // Cleared before asking, so a repeated result cannot open the password dialog again.
            pendingAuthKey = null
            askNewPassword(key)
        }
    }

    private fun askNewPassword(authKey: String) {
        // Digits only, shown masked.
        askText(R.string.pay_password_new_hint, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD) { password ->
            launch {
                when (val result = PayPasswordVerifyRequest(authKey, password).execute()) {
                    is MessageResult -> toastShort(result.message)
                    is OkResult -> {
                        toastShort(getString(R.string.pay_password_set_done))
                        // Reloading after success shows the switches as the server now has them.
                        load()
                    }
                }
            }
        }
    }

    /** Asks for a text of [inputType] under the hint [hintRes]; [onText] gets what the user confirms. */
    private fun askText(hintRes: Int, inputType: Int, onText: (String) -> Unit) {
        // A new field is built on each call, so no earlier text carries over.
        val input = EditText(this).apply {
            hint = getString(hintRes)
            this.inputType = inputType
        }
        // OK passes the trimmed text to onText; Cancel closes the dialog and onText never runs.
        DialogBuilderHelper.builder(this)
            .view(input)
            .positive(android.R.string.ok) { _, _ -> onText(input.text.toString().trim()) }
            .negative(android.R.string.cancel, null)
            .show()
    }
}

/*
 * Authorisation runs in two steps. sendCode asks for the authorisation, which sends the SMS code,
 * and keeps the authId the answer names. verify sends that id with the typed code, and once the
 * server accepts it the screen closes with RESULT_OK. verify will not start before an id is kept,
 * and each successful sendCode replaces the kept id with the latest answer's.
 */
package com.netease.buff.pay_settings.ui

import android.app.Activity
import android.os.Bundle
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.EjzbAuthBinding
import kotlinx.coroutines.launch
import pay.settings.request.EjzbAuthRequest
import pay.settings.request.EjzbAuthVerifyRequest
import router.EjzbRouter

/**
 * Authorises paying from the user's e-pay account: asking for it sends an SMS code, which the user
 * enters to confirm. Opened by [EjzbRouter]; answers RESULT_OK once authorised.
 */
class EjzbAuthActivity : BuffActivity() {

    private lateinit var binding: EjzbAuthBinding

    /** The authorisation the SMS code confirms; null until a code was sent. */
    private var authId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EjzbAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.sendCode.setOnClickListener { sendCode() }
        binding.submit.setButtonText(getString(R.string.ejzb_auth_submit))
        binding.submit.setOnClickListener { verify() }
    }

    private fun sendCode() {
        // Disabled while the request runs so a second tap cannot ask twice; it is enabled again on
        // both failure and success.
        binding.sendCode.isEnabled = false
        launch {
            when (val result = EjzbAuthRequest(null).execute()) {
                is MessageResult -> {
                    binding.sendCode.isEnabled = true
                    toastShort(result.message)
                }
                is OkResult -> {
                    // A success without data sets authId back to null, so verify keeps asking for
                    // the code to be sent first.
                    authId = result.data.data?.authId
                    binding.sendCode.isEnabled = true
                    toastShort(getString(R.string.ejzb_verify_code_sent))
                }
            }
        }
    }

    private fun verify() {
        val id = authId
        // Without a sent code there is nothing to verify, so the user is told to send one first.
        if (id == null) {
            toastShort(getString(R.string.ejzb_verify_code_first))
            return
        }
        // Surrounding spaces are trimmed, and an empty field is sent as an empty code.
        val code = binding.authCode.text?.toString().orEmpty().trim()
        // The button shows loading until the answer comes; it is reset only on failure, since on
        // success the screen finishes.
        binding.submit.loading()
        launch {
            when (val result = EjzbAuthVerifyRequest(id, code).execute()) {
                is MessageResult -> {
                    binding.submit.reset()
                    toastShort(result.message)
                }
                is OkResult -> {
                    toastShort(getString(R.string.ejzb_auth_done))
                    // The result is set before finish so that the caller receives RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }
}

/*
 * Shows what a scanned QR code led to and, for a device login or a gift-card purchase, sends the
 * user's confirmation. The companion's start methods put a mode and its details into the intent,
 * and onCreate fills the title and message from them. The two confirmable modes also need an id,
 * which showConfirm sends with ConfirmQrcodeRequest. The page closes on success, on cancel, or
 * when that id is missing.
 */
package com.netease.buff.image_recognition.ui.scanQRCode

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.ScanCodeResultBinding
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.endpoints.OkResult
import extensions.hide
import extensions.launchTask
import extensions.show
import requests.ConfirmQrcodeRequest
import utils.clicks
import utils.withBackground

/**
 * What a scanned QR code led to: a failure with its message, a login of another device to confirm,
 * or a gift card purchase to verify. Confirming tells the server and closes the page.
 */
class ScanCodeResultActivity : BuffActivity() {

    companion object {
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_ID = "id"
        private const val EXTRA_MESSAGE = "message"
        private const val EXTRA_DEVICE_NAME = "device_name"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_AMOUNT = "amount"
        private const val EXTRA_PRICE = "price"
        private const val EXTRA_REMARK = "remark"

        private const val MODE_FAILURE = "failure"
        private const val MODE_LOGIN = "login"
        private const val MODE_GIFT_CARD_BUY_VERIFY = "gift_card_buy_verify"

        /**
         * The mode is written first and the caller's extras are applied after it. The activity is
         * launched with no options.
         */
        private fun start(launchable: ActivityLaunchable, mode: String, extras: Intent.() -> Unit) {
            val intent = Intent(launchable.launchableContext, ScanCodeResultActivity::class.java)
                .putExtra(EXTRA_MODE, mode)
                .apply(extras)
            launchable.startLaunchableActivity(intent, null)
        }

        /** The code could not be used; [message] says why, a general text stands for none. */
        fun startFailure(launchable: ActivityLaunchable, message: String? = null) =
            start(launchable, MODE_FAILURE) { putExtra(EXTRA_MESSAGE, message) }

        /** The code [itemId] logs in [deviceName]; the user confirms it here. */
        fun startLogin(launchable: ActivityLaunchable, itemId: String, deviceName: String?) =
            start(launchable, MODE_LOGIN) {
                // Null device names are stored as null extras and read back as empty text.
                putExtra(EXTRA_ID, itemId)
                putExtra(EXTRA_DEVICE_NAME, deviceName)
            }

        /** The code [itemId] buys the gift card [title]; the user verifies the purchase here. */
        fun startGiftCardBuyVerify(
            launchable: ActivityLaunchable, itemId: String,
            title: String?, amount: String?, price: String?, remark: String?
        ) = start(launchable, MODE_GIFT_CARD_BUY_VERIFY) {
            putExtra(EXTRA_ID, itemId)
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_AMOUNT, amount)
            putExtra(EXTRA_PRICE, price)
            putExtra(EXTRA_REMARK, remark)
        }
    }

    /**
     * Set at the start of onCreate; showConfirm and the click handlers rely on it being set there.
     */
    private lateinit var binding: ScanCodeResultBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScanCodeResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Cancel only closes the page and sends nothing to the server.
        binding.cancel.clicks { finish() }
        // Any mode other than the two confirmable ones, including a missing mode, is shown as a
        // failure.
        when (intent.getStringExtra(EXTRA_MODE)) {
            MODE_LOGIN -> {
                binding.title.text = getString(R.string.scan_code_result_login_title)
                binding.message.text = getString(
                    R.string.scan_code_result_login_message,
                    intent.getStringExtra(EXTRA_DEVICE_NAME).orEmpty()
                )
                showConfirm()
            }

            MODE_GIFT_CARD_BUY_VERIFY -> {
                binding.title.text = intent.getStringExtra(EXTRA_TITLE).orEmpty()
                binding.message.text = getString(
                    R.string.scan_code_result_gift_card_message,
                    intent.getStringExtra(EXTRA_AMOUNT).orEmpty(),
                    intent.getStringExtra(EXTRA_PRICE).orEmpty(),
                    intent.getStringExtra(EXTRA_REMARK).orEmpty()
                )
                showConfirm()
            }

            else -> {
                binding.title.text = getString(R.string.scan_code_result_failure_title)
                // startFailure defaults the message to null, which shows the general failure text.
                binding.message.text = intent.getStringExtra(EXTRA_MESSAGE)
                    ?: getString(R.string.scan_code_result_failure_message)
                // A failure offers nothing to confirm, so the remaining button becomes a close
                // button.
                binding.confirm.hide()
                binding.cancel.text = getString(R.string.scan_code_result_close)
            }
        }
    }

    private fun showConfirm() {
        // finish returns Unit, so this both closes the page and leaves the method when the id
        // extra is absent; the texts set before are never seen.
        val itemId = intent.getStringExtra(EXTRA_ID) ?: return finish()
        binding.confirm.show()
        binding.confirm.clicks {
            // The button stays disabled while the request runs, so repeated taps cannot send it
            // twice. Only a failure enables it again, since a success closes the page.
            binding.confirm.isEnabled = false
            lifecycleScope.launchTask {
                // The request runs in the background through withBackground, and its result is
                // handled in the activity's lifecycleScope.
                when (val result = withBackground { ConfirmQrcodeRequest(itemId).seed() }) {
                    is MessageResult -> {
                        binding.confirm.isEnabled = true
                        toastShort(result.message)
                    }

                    is OkResult -> {
                        toastShort(getString(R.string.scan_code_result_confirmed))
                        finish()
                    }
                }
            }
        }
    }
}

package com.netease.buff.bank_card.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.bankcard.request.BankCardBindAuthCodeRequest
import app.bankcard.request.BankCardBindVerifyRequest
import app.listing.router.BankCardNavigator
import app.listing.router.BankCardNavigator2
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.EjzbUpgradeAndVerifyBinding
import kotlinx.coroutines.launch

/**
 * Confirms a card binding of the e-pay account by SMS code: the code is sent to the card's mobile
 * number (the binding request), then checked. Opened by
 * [BankCardNavigator2.ejzbUpgradeAndVerifyIntent] with its [BankCardNavigator2.EjzbBankCardVerifyArgs];
 * answers [BankCardNavigator.BindCardResultArgs].
 */
class EjzbUpgradeAndVerifyActivity : BuffActivity() {

    companion object {
        /** Seconds before another code may be asked for. */
        private const val RESEND_SECONDS = 60
    }

    private lateinit var binding: EjzbUpgradeAndVerifyBinding

    private lateinit var args: BankCardNavigator2.EjzbBankCardVerifyArgs

    /** The card the code verifies: the one passed in, else the one the code request answers. */
    private var cardId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EjzbUpgradeAndVerifyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        args = intent.getSerializableExtra("_arg") as BankCardNavigator2.EjzbBankCardVerifyArgs
        cardId = args.cardId
        binding.cardInfo.text = getString(R.string.ejzb_verify_card, args.bankName, args.cardNumber.takeLast(4))
        binding.mobile.text = args.mobile
        binding.sendCode.setOnClickListener { sendCode() }
        binding.submit.setButtonText(getString(R.string.ejzb_verify_submit))
        binding.submit.setOnClickListener { verify() }
        // A code sent before this screen opened may not be asked for again until its wait is over.
        if (args.savedAuthCodeResendCD > 0) {
            waitToResend(args.savedAuthCodeResendCD)
        }
    }

    private fun waitToResend(seconds: Int) {
        binding.sendCode.isEnabled = false
        binding.sendCode.postDelayed({ binding.sendCode.isEnabled = true }, seconds * 1000L)
    }

    private fun sendCode() {
        binding.sendCode.isEnabled = false
        launch {
            val request = BankCardBindAuthCodeRequest(args.realName, args.ssn, args.cardNumber, args.bankId, args.mobile,
                cardId, args.mode, args.originatingScene)
            when (val result = request.execute()) {
                is MessageResult -> {
                    binding.sendCode.isEnabled = true
                    toastShort(result.message)
                }
                is OkResult -> {
                    cardId = result.data.data?.cardId ?: cardId
                    toastShort(getString(R.string.ejzb_verify_code_sent))
                    waitToResend(RESEND_SECONDS)
                }
            }
        }
    }

    private fun verify() {
        val id = cardId
        if (id == null) {
            toastShort(getString(R.string.ejzb_verify_code_first))
            return
        }
        val code = binding.authCode.text?.toString().orEmpty().trim()
        binding.submit.loading()
        launch {
            when (val result = BankCardBindVerifyRequest(id, code).execute()) {
                is MessageResult -> {
                    binding.submit.reset()
                    toastShort(result.message)
                }
                is OkResult -> {
                    toastShort(getString(R.string.bank_card_bind_done))
                    setResult(Activity.RESULT_OK, Intent().putExtra("_result", BankCardNavigator.BindCardResultArgs(cardId = id)))
                    finish()
                }
            }
        }
    }
}

package com.netease.buff.bank_card.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.bankcard.request.BankCardInfoRequest
import app.listing.router.BankCardBindMode
import app.listing.router.BankCardNavigator
import app.listing.router.BankCardNavigator2
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.BankCardBindEjzbBinding
import extensions.hide
import kotlinx.coroutines.launch

/**
 * Binds a bank card to the user's e-pay account: the card number is looked up for its bank, then
 * [BankCardNavigator2.ejzbUpgradeAndVerifyIntent] has the binding confirmed by SMS code. Opened by
 * [BankCardNavigator.createBindBankCardIntent] while the e-pay account is on, with its
 * [BankCardNavigator.BindBankCardArgs]; answers [BankCardNavigator.BindCardResultArgs].
 */
class BankCardBindEjzbActivity : BuffActivity() {

    companion object {
        private const val REQUEST_CODE_VERIFY = 1
    }

    private lateinit var binding: BankCardBindEjzbBinding

    private lateinit var args: BankCardNavigator.BindBankCardArgs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BankCardBindEjzbBinding.inflate(layoutInflater)
        setContentView(binding.root)
        args = intent?.getSerializableExtra("_arg") as? BankCardNavigator.BindBankCardArgs
            ?: BankCardNavigator.BindBankCardArgs(BankCardBindMode.BIND_NEW_CARD, false, null, null, null, null)
        // The name and ID number are asked only when the binding identifies the user.
        if (args.mode != BankCardBindMode.IDENTIFICATION) {
            binding.realName.hide()
            binding.ssn.hide()
        }
        binding.submit.setButtonText(getString(R.string.bank_card_bind_submit))
        binding.submit.setOnClickListener { submit() }
    }

    /** Looks the card number up, then opens the SMS verification of the binding. */
    private fun submit() {
        val cardNumber = binding.cardNumber.text?.toString().orEmpty().trim()
        val mobile = binding.mobile.text?.toString().orEmpty().trim()
        val identifying = args.mode == BankCardBindMode.IDENTIFICATION
        binding.submit.loading()
        launch {
            when (val result = BankCardInfoRequest(cardNumber).execute()) {
                is MessageResult -> {
                    binding.submit.reset()
                    toastShort(result.message)
                }
                is OkResult -> {
                    binding.submit.reset()
                    val bank = result.data.data
                    BankCardNavigator2.launchEjzbUpgradeAndVerify(
                        this@BankCardBindEjzbActivity,
                        realName = if (identifying) binding.realName.text?.toString()?.trim() else null,
                        ssn = if (identifying) binding.ssn.text?.toString()?.trim() else null,
                        bankId = bank?.bankId ?: args.bankId,
                        bankName = bank?.bankName.orEmpty(),
                        cardNumber = cardNumber,
                        mobile = mobile,
                        cardId = null,
                        savedAuthCodeResendCD = 0,
                        mode = args.mode,
                        originatingScene = args.originatingScene,
                        requestCode = REQUEST_CODE_VERIFY,
                    )
                }
            }
        }
    }

    /** The binding was verified: hands its result back and closes. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_VERIFY && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}

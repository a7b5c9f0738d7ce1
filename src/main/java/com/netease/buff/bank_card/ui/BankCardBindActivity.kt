package com.netease.buff.bank_card.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.endpoints.OkResult
import app.listing.router.BankCardBindMode
import app.listing.router.BankCardNavigator
import bankcard.binding.BindCardServiceHolder
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.BankCardBindBinding
import com.netease.buff.userCenter.model.BankCard
import com.netease.buff.userCenter.pay.BankCardManager
import com.netease.buff.userCenter.model.CertTypeConfig
import extensions.enable
import extensions.hide
import extensions.show
import verification.VerificationMethodInfo
import kotlinx.coroutines.launch
import ui.dialog.DialogBuilderHelper

/**
 * Binds a bank card through the vendor e-pay SDK: the bank is picked from the supported banks, the
 * card number is looked up, the SDK binds the card and hands back a token and a signature, the user
 * confirms, and the server is told of the binding. Opened by
 * [BankCardNavigator.createBindBankCardIntent] with its [BankCardNavigator.BindBankCardArgs];
 * answers [BankCardNavigator.BindCardResultArgs]. Where other ways of verifying the identity are
 * allowed, the ones the server offers ([CertTypeConfig]) can be picked instead.
 */
class BankCardBindActivity : BuffActivity() {

    /**
     * What the bind requests send besides the token and signature, as the card lookup answers them:
     * [channel] goes with the card lookup and the SDK binding, [cardToken] and [bindId] with the SDK
     * binding only.
     */
    data class ChannelInfo(val channel: String?, val cardToken: String?, val bindId: String?)

    lateinit var binding: BankCardBindBinding

    lateinit var args: BankCardNavigator.BindBankCardArgs

    lateinit var channelInfo: ChannelInfo

    /** The bank picked from the supported banks; null until one is. */
    private var bankId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BankCardBindBinding.inflate(layoutInflater)
        setContentView(binding.root)
        args = intent?.getSerializableExtra("_arg") as? BankCardNavigator.BindBankCardArgs
            ?: BankCardNavigator.BindBankCardArgs(BankCardBindMode.BIND_NEW_CARD, false, null, null, null, null)
        channelInfo = ChannelInfo(null, null, null)
        bankId = args.bankId
        binding.submit.setButtonText(getString(R.string.bank_card_bind_submit))
        binding.submit.setOnClickListener { submit() }
        binding.bankName.setOnClickListener { startActivityForResult(Intent(this, BankCardSupportListActivity::class.java), REQUEST_BANK) }
        showOtherVerificationMethods()
    }

    /** The ways of verifying other than by a bank card that the server offers, where the opener allows them. */
    private fun showOtherVerificationMethods() {
        val others = CertTypeConfig.current()?.certTypes.orEmpty()
            .filter { it != CertTypeConfig.CertType.BANK_CARD && it != CertTypeConfig.CertType.EPAY_SDK }
        if (!args.allowOtherVerificationMethods || others.isEmpty()) {
            binding.otherMethods.hide()
            return
        }
        binding.otherMethods.show()
        binding.otherMethods.setOnClickListener {
            val methods = others.map { VerificationMethodInfo.create(it) }
            DialogBuilderHelper.builder(this)
                .setItems(methods.map { it.title }.toTypedArray()) { _, which -> methods[which].onSelected(this) }
                .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_BANK && resultCode == Activity.RESULT_OK && data != null) {
            bankId = data.getStringExtra("bank id")
            binding.bankName.text = data.getStringExtra("bank name")
        }
    }

    /**
     * Looks the card number up, then lets the SDK bind the card.
     */
    private fun submit() {
        val cardNumber = binding.cardNumber.text?.toString().orEmpty()
        binding.submit.loading()
        launch {
            when (val result = fetchBindBankCardInfo(cardNumber)) {
                is MessageResult -> ShowBindErrorCallback(this@BankCardBindActivity)(result.message)
                is OkResult -> {
                    val info = result.data.data
                    channelInfo = ChannelInfo(info?.channel, info?.cardToken, info?.bindId)
                    startSdkBinding()
                }
            }
        }
    }

    private fun startSdkBinding() {
        BindCardServiceHolder.getInstance().bindCard(
            context = this,
            // The SDK binds the card of the server's card token for the signed-in user.
            outerAccountId = PersistentConfig.user?.id.orEmpty(),
            appParam = "",
            platformSign = "",
            bizParamInfo = channelInfo.cardToken,
            bankId = bankId
        ) { success, token, sign, message ->
            if (success) {
                DialogBuilderHelper.create(this)
                    .setMessage(R.string.bank_card_bind_confirm)
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        OnBindDialogConfirmListener(this, token, sign, channelInfo.channel.orEmpty())(dialog, which)
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> binding.submit.reset() }
                    .show()
            } else {
                ShowBindErrorCallback(this)(message)
            }
        }
    }

    /**
     * Sends the SDK binding of [token] and [sign] for [channel]; then has the server verify it.
     * A failed send offers a retry.
     */
    fun confirmBind(token: String, sign: String, channel: String) {
        channelInfo = channelInfo.copy(channel = channel)
        binding.submit.loading()
        launch {
            when (val result = bindEpaySdkCard(token, sign)) {
                is MessageResult -> {
                    binding.submit.reset()
                    DialogBuilderHelper.create(this@BankCardBindActivity)
                        .setMessage(result.message)
                        .setPositiveButton(R.string.bank_card_bind_retry) { dialog, which ->
                            OnRetryDialogConfirmListener(this@BankCardBindActivity, token, sign)(dialog, which)
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                }
                is OkResult -> bindCard(token, sign, ApplyBankCardCallback(this@BankCardBindActivity), ShowBindResultAction(this@BankCardBindActivity, token, sign))
            }
        }
    }

    /** Sends the binding of [token] and [sign] again. */
    fun retryBindCard(token: String, sign: String) {
        confirmBind(token, sign, channelInfo.channel.orEmpty())
    }

    /**
     * Has the server verify the SDK binding of [token] and [sign]: the bound card goes to
     * [onSuccess], the error message to [onError].
     */
    fun bindCard(token: String, sign: String, onSuccess: (BankCard) -> Unit, onError: (String) -> Unit) {
        launch {
            performEpaySdkVerifyCallback(token, sign, onSuccess, onError)
        }
    }

    /** The card [card] is bound: hands it back and closes. */
    fun bindBankCard(card: BankCard) {
        binding.submit.enable()
        toastShort(getString(R.string.bank_card_bind_done))
        BankCardManager.notifyBankCardAction(card)
        setResult(Activity.RESULT_OK, Intent().putExtra("_result", BankCardNavigator.BindCardResultArgs(cardId = card.id)))
        finish()
    }

    companion object {
        private const val REQUEST_BANK = 1
    }
}

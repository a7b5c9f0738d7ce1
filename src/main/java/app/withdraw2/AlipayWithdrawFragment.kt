/*
 * Fills the Alipay page of the withdraw flow by plugging into the hooks of WithdrawFragment. It
 * picks the Alipay parts of the shared fee and info responses, builds the Alipay fee request, and
 * shows the account taken from the loaded bank cards data. Submitting goes through
 * onLittleFeeChanged, which requests the fee and shows a confirm dialog, then withdraw, which runs
 * the risk check and either verifies at once or sends an SMS code first. alipayAccount is the
 * state these steps share: showAccount sets it, and while it is null, submission stops before any
 * request is sent.
 */
package app.withdraw2

import app.listing.router.MembershipRouter
import com.netease.buff.R
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.toastLong
import com.netease.buff.core.toastShort
import com.netease.buff.databinding.DialogVerifierBinding
import com.netease.buff.recharge_withdraw.AccountPickerCallback
import com.netease.buff.recharge_withdraw.network.model.LargeWithdrawInfoItem
import com.netease.buff.recharge_withdraw.network.request.LargeWithdrawPreviewRequest
import com.netease.buff.recharge_withdraw.network.request.LittleWithdrawFeeRequest
import com.netease.buff.recharge_withdraw.network.request.WithdrawRiskCheckRequest
import com.netease.buff.recharge_withdraw.network.request.WithdrawSendAuthCodeRequest
import com.netease.buff.recharge_withdraw.network.request.WithdrawVerifyRequest
import com.netease.buff.recharge_withdraw.network.response.AssetRiskCheckResponse
import com.netease.buff.recharge_withdraw.network.response.WithdrawInfoResponse
import com.netease.buff.recharge_withdraw.network.response.WithdrawLargeNoticeResponse
import com.netease.buff.recharge_withdraw.network.response.WithdrawSendAuthCodeResponse
import com.netease.buff.recharge_withdraw.network.response.WithdrawTogetherFeeResponse
import com.netease.buff.userCenter.model.AlipayAccountInfo
import com.netease.buff.userCenter.model.Coupon
import com.netease.buff.userCenter.model.PaymentAccount
import com.netease.buff.userCenter.network.response.BankCardsResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import app.endpoints.OkResult
import delegates.fragmentLazy
import extensions.asyncOnWorkers
import extensions.formatPrice
import kotlinx.coroutines.Job
import support.BillOrderType
import ui.dialog.DialogBuilderHelper
import util.clicked
import util.drawableOf
import utils.fadeIn

/**
 * The Alipay tab of the withdraw screen: the Alipay balance is withdrawn to the user's Alipay account, an ordinary
 * withdrawal at a time (fee confirmed, then the risk check and, when it asks, the SMS code). Large withdrawals go to a
 * bank card only.
 */
class AlipayWithdrawFragment : WithdrawFragment() {

    /** The Alipay account withdrawn to; null until the accounts load, or when the user has none. */
    private var alipayAccount: AlipayAccountInfo? = null

    /**
     * The picker can report any PaymentAccount, and only Alipay accounts replace the shown one.
     * Removing an account reloads the shared view model, so the bank cards data, and the account
     * shown from it, are read again.
     */
    override val cardSelectCallback by lazy {
        object : AccountPickerCallback {
            override fun onAccountSelected(card: PaymentAccount) {
                if (card is AlipayAccountInfo) showAccount(card)
            }

            override fun onAccountRemoved(cardId: String) {
                withdrawViewModel.reload()
            }
        }
    }

    /**
     * The grey icon marks that no account is set and the light icon that one is; showAccount
     * switches between them.
     */
    override val withdrawAccountIconGrey by fragmentLazy { drawableOf(R.drawable.account_icon_grey) }

    override val withdrawAccountIconLight by fragmentLazy { drawableOf(R.drawable.account_icon_light) }

    /**
     * A coupon counts when it can be used for the current withdrawAmount, with 0.0 passed as the
     * second amount.
     */
    override fun hasAvailableCoupons(couponList: List<Coupon>): Boolean =
        couponList.any { it.canUseForAmounts(withdrawAmount, 0.0) }

    override fun getBalanceText(data: WalletSummaryResponse.Data): String = data.aliPayAbleWithdraw

    override fun WithdrawLargeNoticeResponse.Data.toLargeItem(): LargeWithdrawInfoItem = bankInfo

    /**
     * When the response has no alipayInfo, the bank info is used in its place.
     */
    override fun WithdrawInfoResponse.WithdrawInfoData.toLittleItem(): WithdrawInfoResponse.WithdrawInfoItem = alipayInfo ?: bankInfo

    override suspend fun resolveTogetherFee(data: WithdrawTogetherFeeResponse.Data): WithdrawTogetherFeeResponse.Fee = data.fee

    /**
     * Sends the coupon code selected at the moment of the call.
     */
    override suspend fun requestLittleWithdrawFee(withdrawAmount: Double): LittleWithdrawFeeRequest =
        LittleWithdrawFeeRequest(alipay = withdrawAmount, couponCode = selectedCouponCode)

    override suspend fun requestLargeWithdrawFee(withdrawAmount: Double, rewardPoints: Int): LargeWithdrawPreviewRequest =
        LargeWithdrawPreviewRequest(withdrawAmount, rewardPoints = rewardPoints)

    /**
     * The price goes to the picker as the amount's plain string, so 100.0 becomes "100.0".
     */
    override fun createCouponPickerInput(): MembershipRouter.CouponPickerInput =
        MembershipRouter.CouponPickerInput(billType = BillOrderType.WITHDRAW.value, selectedCouponId = selectedCouponCode, price = withdrawAmount.toString())

    /**
     * A blank display name counts as no account, so the grey icon and hint appear and submitting
     * stops early. The submit button's text and click action are set again each time the data
     * loads.
     */
    override fun bindBankCard(bankCardsData: BankCardsResponse.Data) {
        showAccount(bankCardsData.alipayAccount.takeIf { it.displayName.isNotBlank() })
        binding.submit.apply {
            text = getString(R.string.ok)
            clicked { submitWithdraw() }
        }
    }

    /**
     * The hint is set only for a null account; with an account, the name text covers the hint.
     */
    private fun showAccount(account: AlipayAccountInfo?) {
        alipayAccount = account
        binding.withdrawAccountIcon.setImageDrawable(if (account == null) withdrawAccountIconGrey else withdrawAccountIconLight)
        binding.withdrawAccount.text = account?.displayName.orEmpty()
        if (account == null) binding.withdrawAccount.hint = getString(R.string.withdraw_account_hint)
    }

    /**
     * Any change of the large fee fails the button with a validation toast, and no request is
     * sent.
     */
    override fun onLargeFeeChanged(withdrawAmount: Double, rewardPoints: Int) {
        toastLong(getString(R.string.withdraw_validate_error))
        binding.submit.fail()
    }

    /** Shows the fee to confirm, then withdraws [withdrawAmount] to the Alipay account. */
    override fun onLittleFeeChanged(withdrawAmount: Double) {
        // The account is read once, so the dialog's OK action withdraws to the account that was
        // shown when the fee was requested.
        val account = alipayAccount
        if (account == null) {
            toastShort(getString(R.string.withdraw_account_empty_hint))
            binding.submit.fail()
            return
        }
        // The coupon code is captured here, so the fee shown and the later withdrawal use the same
        // coupon.
        val couponCode = selectedCouponCode
        launchOnUI {
            // A failed request fails the button and shows the server's message. A success carries
            // a WithdrawTogetherFeeResponse whose summary fills the dialog.
            when (val result = asyncOnWorkers { LittleWithdrawFeeRequest(alipay = withdrawAmount, couponCode = couponCode).execute() }.await()) {
                is MessageResult -> {
                    binding.submit.fail()
                    toastLong(result.message)
                }
                is OkResult -> {
                    val data = (result.data as WithdrawTogetherFeeResponse).data
                    val viewBinding = DialogVerifierBinding.inflate(layoutInflater)
                    viewBinding.amount.text = formatPrice(data.summary.amount)
                    viewBinding.label.text = getString(R.string.confirm_label)
                    viewBinding.fee.text = formatPrice(data.fee.amount)
                    viewBinding.arrival.text = formatPrice(data.summary.arrival)
                    // The dialog can't be dismissed, so only OK or Cancel closes it. Cancel resets
                    // the button so that it can be pressed again.
                    DialogBuilderHelper.builder(requireContext())
                        .title(R.string.withdraw_preview_title)
                        .view(viewBinding.root)
                        .positive(R.string.ok) { _, _ -> withdraw(withdrawAmount, account.displayName, couponCode) }
                        .negative(R.string.cancel) { _, _ -> binding.submit.reset() }
                        .cancelable(false)
                        .show()
                }
            }
        }
    }

    /** The risk check; a risky withdrawal is confirmed with the SMS code the server sends, a safe one at once. */
    private fun withdraw(amount: Double, accountName: String, couponCode: String?): Job = launchOnUI {
        // A failed risk check ends the attempt, with its message shown and the button failed.
        val hasRisk = when (val risk = asyncOnWorkers { WithdrawRiskCheckRequest(amount, null, null, null, accountName, couponCode).call() }.await()) {
            is MessageResult -> {
                toastLong(risk.message)
                binding.submit.fail()
                return@launchOnUI
            }
            is OkResult -> (risk.data as AssetRiskCheckResponse).data.hasRisk
        }
        // Only an explicit false skips the SMS code: a null hasRisk goes down the SMS path. The
        // safe path verifies with an empty code.
        if (hasRisk == false) {
            onValidateResult(asyncOnWorkers { WithdrawVerifyRequest(amount, null, null, null, accountName, couponCode, "").call() }.await())
            return@launchOnUI
        }
        // Once the code is sent, the overlay and the verifier appear, the hint shows the server's
        // mobile value, the old code is cleared and the resend countdown starts.
        when (val sent = asyncOnWorkers { WithdrawSendAuthCodeRequest(amount, null, null, null, accountName, couponCode).call() }.await()) {
            is MessageResult -> {
                toastLong(sent.message)
                binding.submit.fail()
            }
            is OkResult -> {
                binding.popupMask.fadeIn()
                binding.verifierContainer.fadeIn()
                binding.smsAuthCodeHint.text = getString(R.string.sms_code_hint, (sent.data as WithdrawSendAuthCodeResponse).data.mobile)
                binding.smsAuthCode.setText("")
                startCounter(binding.sendSmsAuthCode)
                // Resending calls withdraw again, which repeats the risk check before a new code
                // is sent.
                binding.sendSmsAuthCode.clicked { withdraw(amount, accountName, couponCode) }
                binding.smsAuthCodeConfirm.clicked {
                    // The typed code is trimmed, so " 123456 " is sent as "123456".
                    val code = binding.smsAuthCode.text.toString().trim()
                    launchOnUI {
                        onValidateResult(asyncOnWorkers { WithdrawVerifyRequest(amount, null, null, null, accountName, couponCode, code).call() }.await())
                    }
                }
            }
        }
    }
}

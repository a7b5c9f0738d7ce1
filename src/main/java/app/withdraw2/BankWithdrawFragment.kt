/*
 * Runs bank-card withdrawals on top of WithdrawFragment. It picks the card to show from the bank
 * card list and the saved preferred card, and pushes that choice into BankWithdrawViewModel as a
 * WithdrawState; the view re-renders the account row and submit button on every state emission.
 * Submitting runs a large or a little fee preview, each shown in a non-cancelable dialog. A little
 * withdrawal then goes through a risk check, which either sends an SMS code to the verifier panel
 * or verifies at once. A large withdrawal calls LargeWithdrawRequest, clears cached wallet data
 * and opens withdraw history.
 */
package app.withdraw2

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import listener.DebouncedClickListener
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.toastLong
import com.netease.buff.core.toastShort
import com.netease.buff.recharge_withdraw.AccountPickerCallback
import com.netease.buff.R
import com.netease.buff.databinding.DialogVerifierBinding
import com.netease.buff.recharge_withdraw.network.model.LargeWithdrawInfoItem
import com.netease.buff.recharge_withdraw.network.request.LargeWithdrawPreviewRequest
import com.netease.buff.recharge_withdraw.network.request.LargeWithdrawRequest
import com.netease.buff.recharge_withdraw.network.request.LittleWithdrawFeeRequest
import com.netease.buff.recharge_withdraw.network.request.WithdrawRiskCheckRequest
import com.netease.buff.recharge_withdraw.network.request.WithdrawSendAuthCodeRequest
import com.netease.buff.recharge_withdraw.network.request.WithdrawVerifyRequest
import com.netease.buff.recharge_withdraw.network.response.AssetRiskCheckResponse
import com.netease.buff.recharge_withdraw.network.response.WithdrawInfoResponse
import com.netease.buff.recharge_withdraw.network.response.WithdrawLargeNoticeResponse
import com.netease.buff.recharge_withdraw.network.response.WithdrawLargePreviewResponse
import com.netease.buff.recharge_withdraw.network.response.WithdrawSendAuthCodeResponse
import com.netease.buff.recharge_withdraw.network.response.WithdrawTogetherFeeResponse
import com.netease.buff.userCenter.model.BankCard
import com.netease.buff.userCenter.model.Coupon
import com.netease.buff.userCenter.network.response.BankCardsResponse
import com.netease.buff.userCenter.network.response.PointsResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import com.netease.ps.sly.candy.view.ProgressButton
import delegates.fragmentLazy
import dialog.WithdrawConfirmHelper
import extensions.asyncOnWorkers
import extensions.formatPrice
import kotlinx.coroutines.launch
import support.BillOrderType
import com.netease.buff.userCenter.model.PaymentAccount
import report.ErrorReport
import app.listing.router.MembershipRouter
import router.HistoriesNavigator
import app.listing.router.BankCardNavigator2
import tracking.Analytics
import uikit.AuthCodeValidator
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper
import uikit.InvalidCode
import util.clicked

import util.drawableOf
import utils.fadeIn
import extensions.hideKeyboard
import utils.highlight
import extensions.shake
import app.endpoints.OkResult
import withdrawstate.BankWithdrawViewModel
import withdrawstate.WithdrawState

class BankWithdrawFragment : WithdrawFragment() {

    /**
     * Holds the selected card and the state flow that onViewCreated renders, and is scoped to this
     * fragment; bindBankCard and the picker callback are the places here that write to it.
     */
    val viewModel by viewModels<BankWithdrawViewModel>()

    /**
     * Passed to WithdrawConfirmHelper.show. A picked BankCard becomes the selected state, and its
     * id is saved as the preferred card that bindBankCard looks for on the next load. Accounts
     * that are not a BankCard are ignored. Removing a card reloads withdrawViewModel rather than
     * this fragment's viewModel.
     */
    override val cardSelectCallback by lazy {
        object : AccountPickerCallback {
            override fun onAccountSelected(card: PaymentAccount) {
                if (card is BankCard) {
                    viewModel.updateState(WithdrawState.BankCardSelected(card))
                    card.id
                        .let { cardId -> PersistentConfig.preferredWithdrawCard = cardId }
                }
            }

            override fun onAccountRemoved(cardId: String) {
                withdrawViewModel.reload()
            }
        }
    }

    override val withdrawAccountIconGrey by fragmentLazy { drawableOf(R.drawable.account_icon_grey) }

    override val withdrawAccountIconLight by fragmentLazy { drawableOf(R.drawable.account_icon_light) }

    /**
     * An empty list gives false. Otherwise it is true when at least one coupon accepts the pair
     * 0.0 and the current withdrawAmount.
     */
    override fun hasAvailableCoupons(couponList: List<Coupon>): Boolean {
        if (couponList.isNotEmpty()) {
            return couponList.any { it.canUseForAmounts(0.0, withdrawAmount) }
        } else {
            return false
        }
    }

    /**
     * The bank flavour shows the ePay withdrawable balance string as it arrives, with no
     * formatting.
     */
    override fun getBalanceText(data: WalletSummaryResponse.Data): String {
        return data.ePayAbleWithdraw
    }

    /**
     * Picks the bank half of the large-withdraw notice; the little-withdraw override below does
     * the same for the info data.
     */
    override fun WithdrawLargeNoticeResponse.Data.toLargeItem(): LargeWithdrawInfoItem {
        return bankInfo
    }

    override fun WithdrawInfoResponse.WithdrawInfoData.toLittleItem(): WithdrawInfoResponse.WithdrawInfoItem {
        return bankInfo
    }

    override suspend fun resolveTogetherFee(data: WithdrawTogetherFeeResponse.Data): WithdrawTogetherFeeResponse.Fee {
        return data.fee
    }

    override suspend fun requestLargeWithdrawFee(withdrawAmount: Double, rewardPoints: Int): LargeWithdrawPreviewRequest {
        return LargeWithdrawPreviewRequest(withdrawAmount, rewardPoints = rewardPoints)
    }

    /**
     * The coupon code is read from the selectedCouponCode property at call time, so it reflects
     * the current pick.
     */
    override suspend fun requestLittleWithdrawFee(withdrawAmount: Double): LittleWithdrawFeeRequest {
        return LittleWithdrawFeeRequest(epay = withdrawAmount, couponCode = selectedCouponCode)
    }

    override fun createCouponPickerInput(): MembershipRouter.CouponPickerInput {
        // The price is the Double's toString, so an amount of 100 is passed as "100.0".
        return MembershipRouter.CouponPickerInput(billType = BillOrderType.WITHDRAW.value, selectedCouponId = selectedCouponCode, price = withdrawAmount.toString())
    }

    /**
     * Checks run in a fixed order: no real-name verification gives RealNameRequired, no debit card
     * gives Error, and only then is a card chosen. The saved preferred card wins; otherwise the
     * first card in the list is used, even if it is a credit card. Example: cards [A credit, B
     * debit] with preferred "B" selects B, and with preferred "X" selects A.
     */
    override fun bindBankCard(bankCardsData: BankCardsResponse.Data) {
        if (!bankCardsData.realNameVerified) {
            viewModel.updateState(WithdrawState.RealNameRequired)
            return
        }
        val bankCards = bankCardsData.bankCards
        val hasDebitCard = bankCards.any { it.cardType == BankCard.CardType.DEBIT }
        if (!hasDebitCard) {
            viewModel.updateState(WithdrawState.Error)
            return
        }
        val nowSelected = PersistentConfig.preferredWithdrawCard
        val candidate = bankCards.filter { bankCard ->
            bankCard.id == nowSelected
        }
        if (candidate.isNotEmpty()) {
            viewModel.updateState(WithdrawState.BankCardSelected(candidate.first()))
        } else if (bankCards.isNotEmpty()) {
            viewModel.updateState(WithdrawState.BankCardSelected(bankCards.first()))
        } else {
            ErrorReport(IllegalStateException("bank cards & alipay are empty in this branch")).send()
        }
    }

    /**
     * Without a selected card it toasts, highlights the account row for 800 ms and fails the
     * submit button, so no request is sent; otherwise it runs the large preview.
     */
    override fun onLargeFeeChanged(withdrawAmount: Double, rewardPoints: Int) {
        val cardId = viewModel.selectedCard?.id
        if (cardId == null) {
            this.toastShort(getString(R.string.withdraw_account_empty_hint))
            binding.withdrawAccount.highlight(duration = 800L)
            binding.submit.fail()
            return
        }
        largeWithdrawPreCheck(withdrawAmount, cardId, rewardPoints)
    }

    override fun onLittleFeeChanged(withdrawAmount: Double) {
        val cardId = viewModel.selectedCard?.id
        if (cardId == null) {
            this.toastShort(getString(R.string.withdraw_account_empty_hint))
            binding.withdrawAccount.highlight(duration = 800L)
            binding.submit.fail()
            return
        }
        // Local copy of the property so the null check below smart-casts.
        val selectedCouponCode = selectedCouponCode
        // A code that matches no loaded coupon triggers selectCouponForCode and continues with no
        // coupon. A matching coupon must pass the threshold check, or the submit fails and nothing
        // is sent. Example: a coupon whose minimum is above a 50.0 withdrawal toasts the
        // min-amount hint and returns.
        val couponCode = if (selectedCouponCode != null) {
            val selectedCoupon = stateViewModel.coupons.find { it.id == selectedCouponCode }
            if (selectedCoupon == null) {
                selectCouponForCode()
                null
            } else {
                // check available
                val availableCheck = selectedCoupon.checkEpayThreshold(withdrawAmount, {
                    this@BankWithdrawFragment.toastShort(getString(R.string.coupon_unavailable_hint))
                }, {
                    this@BankWithdrawFragment.toastShort(getString(R.string.coupon_min_amount_hint))
                })
                if (!availableCheck) {
                    binding.submit.fail()
                    return
                }

                val code: String? = selectedCoupon.id
                if (code != null) {
                    code
                } else {
                    selectCouponForCode()
                    null
                }
            }
        } else {
            selectedCouponCode
        }
        littleWithdrawPreCheck(withdrawAmount, cardId, couponCode)
    }

    /**
     * Collecting in viewLifecycleOwner's scope ends the collection when the view is destroyed.
     * Each branch resets the icon, text and click handlers, so the last state emitted fully
     * decides what the row and button do.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect { state ->
                when (state) {
                    // With no account, tapping the row opens the account picker and the submit
                    // button submits as usual.
                    WithdrawState.NoAccount -> {
                        binding.withdrawAccountIcon.setImageDrawable(withdrawAccountIconGrey)
                        binding.withdrawAccount.apply {
                            text = ""
                            hint = getString(R.string.withdraw_account_hint)
                            clicked { showWithdrawConfirmDialog() }
                        }
                        binding.submit.apply {
                            text = getString(R.string.ok)
                            clicked { submitWithdraw() }
                        }
                    }
                    // One debounced listener is shared by the row and the button, so both lead to
                    // real-name verification instead of the picker or a submit.
                    WithdrawState.RealNameRequired -> {
                        val realNameListener = object : DebouncedClickListener() {
                            override fun onDebouncedClick(v: View) {
                                BankCardNavigator2.launchRecommendedVerify(hostActivity)
                            }
                        }
                        binding.withdrawAccountIcon.setImageDrawable(withdrawAccountIconGrey)
                        binding.withdrawAccount.apply {
                            text = ""
                            hint = getString(R.string.add_account_hint)
                            setOnClickListener(realNameListener)
                        }
                        binding.submit.apply {
                            text = getString(R.string.add_account_button)
                            setOnClickListener(realNameListener)
                        }
                    }
                    is WithdrawState.BankCardSelected -> {
                        val card = state.card
                        binding.withdrawAccountIcon.setImageDrawable(withdrawAccountIconLight)
                        binding.withdrawAccount.apply {
                            clicked { showWithdrawConfirmDialog() }
                            // A credit card shows empty text; any other card type shows the bank
                            // name and the number from numberWithoutAsterisks.
                            text = if (card.cardType == BankCard.CardType.CREDIT) "" else getString(R.string.card_account_format, card.bankName, card.numberWithoutAsterisks)
                        }
                        binding.submit.apply {
                            text = getString(R.string.ok)
                            clicked { submitWithdraw() }
                        }
                    }
                    // Reached when no debit card exists; it keeps the picker and submit active but
                    // shows the second add-account hint.
                    WithdrawState.Error -> {
                        binding.withdrawAccountIcon.setImageDrawable(withdrawAccountIconGrey)
                        binding.withdrawAccount.apply {
                            text = ""
                            hint = getString(R.string.add_account_hint2)
                            clicked { showWithdrawConfirmDialog() }
                        }
                        binding.submit.apply {
                            text = getString(R.string.ok)
                            clicked { submitWithdraw() }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing until bankCardsData has loaded. Focus is cleared from both inputs before the
     * picker opens, and the keyboard is hidden afterwards.
     */
    private fun showWithdrawConfirmDialog() {
        val bankCardsData = bankCardsData ?: return
        binding.withdrawAccount.clearFocus()
        binding.amountInput.clearFocus()

        WithdrawConfirmHelper.show(hostActivity, getString(R.string.withdraw_confirm_title), cardSelectCallback, bankCardsData.bankCards, bankCardsData.alipayAccount)
        binding.withdrawAccount.hideKeyboard()
    }

    /**
     * Opens the SMS code panel over a mask. The resend button reuses
     * rechargeOrWithdrawSendAuthCode with a 500 ms recovery, and confirm validates the code
     * locally before calling withdrawVerify with the same amount, card and coupon.
     */
    fun showSmsVerifier(mobileAmount: Double?, bankCardId: String?, mobile: String, withdrawCouponId: String?) {
        val wi = binding
        wi.popupMask.fadeIn()
        // Returning true consumes every touch on the mask so views behind it get no input; the
        // touch is turned into a click on the mask.
        wi.popupMask.setOnTouchListener { _, _ ->
            wi.popupMask.performClick()
            true
        }

        wi.verifierContainer.fadeIn()
        wi.smsAuthCodeHint.text = getString(R.string.sms_code_hint, mobile)
        wi.smsAuthCode.setText("")
        wi.smsAuthCode.requestFocus()

        // Reached from the success branch of rechargeOrWithdrawSendAuthCode, so the resend counter
        // starts just after a code has been sent.
        startCounter(wi.sendSmsAuthCode)

        wi.sendSmsAuthCode.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                rechargeOrWithdrawSendAuthCode(mobileAmount, bankCardId, wi.sendSmsAuthCode, 500, withdrawCouponId)
            }
        })

        // confirm button
        wi.smsAuthCodeConfirm.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                // The input is trimmed before validation. An invalid code shakes the field and
                // toasts its message, and no request is made.
                val userInput = wi.smsAuthCode.text.toString().trim()
                val result = AuthCodeValidator.validate(userInput)
                if (result is InvalidCode) {
                    wi.smsAuthCode.shake()
                    toastLong(getString(result.messageRes))
                    return
                }
                this@BankWithdrawFragment.withdrawVerify(mobileAmount, bankCardId, withdrawCouponId, userInput)
            }
        })
    }

    /**
     * The card id is not part of the preview request; it is kept only for largeWithdraw on
     * confirm. An error toast is shown only when the result was not already handled globally. The
     * dialog cannot be dismissed, so the button ends either in largeWithdraw or reset.
     */
    fun largeWithdrawPreCheck(withdrawAmount: Double, cardId: String, rewardPoints: Int) = launchOnUI {
        binding.submit.showLoading()
        when (val result = asyncOnWorkers {
            val request = LargeWithdrawPreviewRequest(withdrawAmount, rewardPoints = rewardPoints)
            request.execute()
        }.await()) {
            is MessageResult -> {
                binding.submit.fail()
                if (!result.handledGlobally) toastLong(result.message)
            }
            is OkResult -> {
                // The cast assumes the preview request returns WithdrawLargePreviewResponse.
                val finalData = (result.data as WithdrawLargePreviewResponse).data
                val viewBinding = DialogVerifierBinding.inflate(layoutInflater)
                viewBinding.amount.text = formatPrice(finalData.amount)
                viewBinding.label.text = getString(R.string.confirm_label)
                viewBinding.fee.text = formatPrice(finalData.fee)
                viewBinding.arrival.text = formatPrice(finalData.arrival)
                DialogBuilderHelper.builder(requireContext())
                    .title(R.string.withdraw_preview_title)
                    .view(viewBinding.root)
                    .positive(R.string.ok) { _, _ ->
                        largeWithdraw(withdrawAmount, cardId, rewardPoints)
                    }
                    .negative(R.string.cancel) { _, _ ->
                        binding.submit.reset()
                    }
                    .cancelable(false)
                    .show()
            }
        }
    }

    /**
     * Unlike the large path, this does not show loading first and always toasts the error message.
     * The amount and arrival come from the summary, and the fee from the fee block. Confirming
     * goes on to withdrawPreCheck with its default 1000 ms recovery.
     */
    fun littleWithdrawPreCheck(withdrawAmount: Double, cardId: String?, couponId: String?) = launchOnUI {
        when (val result = asyncOnWorkers {
            val request = LittleWithdrawFeeRequest(null, withdrawAmount, couponId)
            request.execute()
        }.await()) {
            is MessageResult -> {
                binding.submit.fail()
                toastLong(result.message)
            }
            is OkResult -> {
                val finalData = (result.data as WithdrawTogetherFeeResponse).data
                val viewBinding = DialogVerifierBinding.inflate(layoutInflater)
                viewBinding.amount.text = formatPrice(finalData.summary.amount)
                viewBinding.label.text = getString(R.string.confirm_label)
                viewBinding.fee.text = formatPrice(finalData.fee.amount)
                viewBinding.arrival.text = formatPrice(finalData.summary.arrival)
                DialogBuilderHelper.builder(requireContext())
                    .title(R.string.withdraw_preview_title)
                    .view(viewBinding.root)
                    .positive(R.string.ok) { _, _ ->
                        withdrawPreCheck(withdrawAmount, cardId, withdrawCouponId = couponId)
                    }
                    .negative(R.string.cancel) { _, _ ->
                        binding.submit.reset()
                    }
                    .cancelable(false)
                    .show()
            }
        }
    }

    /**
     * On failure it toasts and fails the button. On success it marks the button succeeded, waits
     * 600 before showing a non-cancelable dialog, and records the success event as soon as the
     * dialog is shown, not when it is tapped.
     */
    fun largeWithdraw(amount: Double?, bankCardId: String?, rewardPoints: Int) = launchOnUI {
        val result = asyncOnWorkers {
            val request = LargeWithdrawRequest(amount, bankCardId = bankCardId, rewardPoints = rewardPoints)
            request.call()
        }.await()
        when (result) {
            is MessageResult -> {
                toastLong(result.message)
                binding.submit.fail()
            }
            is OkResult -> {
                binding.submit.succeed()
                DelayHelper.delay(600)

                DialogBuilderHelper.builder(requireContext())
                    .message(getString(R.string.withdraw_success_title))
                    .cancelable(false)
                    .positive(R.string.ok) { _, _ ->
                        // refresh
                        PointsResponse.setCached(null)
                        // Clearing the points, wallet summary and large-notice caches makes later
                        // screens fetch fresh balances after the withdrawal.
                        WalletSummaryResponse.cachedData = null
                        WithdrawLargeNoticeResponse.setCached(null)
                        // The host activity is finished before the history screen is opened, so
                        // going back does not return to this form.
                        hostActivity.finish()

                        HistoriesNavigator.navigateToHistoriesActivityOf(hostActivity, HistoriesNavigator.HistoryType.WITHDRAW)
                    }
                    .show()

                Analytics.track(Analytics.Event.WITHDRAW_SUCCESS)
            }
        }
    }

    /**
     * Any hasRisk value other than false, including null, takes the SMS path. Example: hasRisk
     * null sends a code with binding.submit as the progress button, while false calls
     * withdrawVerify with an empty security code.
     */
    fun withdrawPreCheck(amount: Double?, cardId: String?, successRecoveryDuration: Long = 1000, withdrawCouponId: String?) = launchOnUI {
        when (val result = asyncOnWorkers {
            val request = WithdrawRiskCheckRequest(null, amount, cardId, null, null, withdrawCouponId)
            request.call()
        }.await()) {
            is MessageResult -> {
                toastLong(result.message)
                binding.submit.fail()
            }
            is OkResult -> {
                val status = (result.data as AssetRiskCheckResponse).data.hasRisk
                if (status != false) {
                    // Verify sms if has risk
                    rechargeOrWithdrawSendAuthCode(amount, cardId, binding.submit, successRecoveryDuration, withdrawCouponId)
                } else {
                    // No risk, start withdraw
                    withdrawVerify(amount, cardId, withdrawCouponId, "")
                }
            }
        }
    }

    /**
     * The confirm button shows loading only when the SMS panel is visible, which is not the case
     * on the no-risk path.
     */
    fun withdrawVerify(amount: Double?, cardId: String?, withdrawCouponId: String?, securityCode: String) = launchOnUI {
        binding.apply {
            if (smsAuthCodeConfirm.isShown) {
                smsAuthCodeConfirm.showLoading()
            }
        }

        // The Minimum holder is awaited after the request, so onValidateResult runs no sooner than
        // the holder allows, even when the response is fast.
        val holder = DelayHelper.Minimum()

        val result = asyncOnWorkers {
            val request = WithdrawVerifyRequest(null, amount, cardId, null, null, withdrawCouponId, securityCode)
            request.call()
        }.await()

        holder.await()
        onValidateResult(result)
    }

    /**
     * The given button may be binding.submit or the resend button. On failure both it and submit
     * are failed, so submit is also left failed when a resend fails. On success the phone number
     * returned by the server fills the verifier hint.
     */
    fun rechargeOrWithdrawSendAuthCode(epayAmount: Double?, bankCardId: String?, button: ProgressButton, successRecoveryDuration: Long, withdrawCouponId: String?) = launchOnUI {
        button.showLoading()

        when (val result = asyncOnWorkers {
            val request = WithdrawSendAuthCodeRequest(null, epayAmount, bankCardId, null, null, withdrawCouponId)
            request.call()
        }.await()) {
            is MessageResult -> {
                button.fail()
                binding.submit.fail()
                toastLong(result.message)
            }
            is OkResult -> {
                button.succeed(successRecoveryDuration)
                val returnPhone = (result.data as WithdrawSendAuthCodeResponse).data.mobile
                showSmsVerifier(epayAmount, bankCardId, returnPhone, withdrawCouponId)
            }
        }
    }
}

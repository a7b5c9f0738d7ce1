/*
 * Drives a bank withdrawal screen from entering an amount to submitting it, and leaves the
 * account, fee rules and request building to subclasses through abstract members. Wallet,
 * bank-card and submit state come from an activity-scoped view model, while points and coupon
 * choices live in a fragment-scoped state view model. Each edit to the amount is checked by
 * WithdrawValidator, which routes it to a large or little fee preview. Only one preview job runs
 * at a time, and any result for an amount that is no longer typed is dropped. Coupons and reward
 * points are loaded alongside and fed back into the large preview. A successful submit clears
 * cached balances and leads to the withdraw history.
 */
package app.withdraw2

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import support.BillOrderType
import com.netease.buff.databinding.BankWithdrawBinding
import delegates.fragmentLazy
import app.drawable2.SpeechBubbleDrawable
import extensions.asyncOnWorkers
import extensions.appendSpan
import extensions.appendSpans
import util.getColor
import extensions.hideKeyboard
import util.hideView
import app.extensions.hideViewInstant
import extensions.launchOnMain
import extensions.setDebouncedClick
import util.showView
import app.extensions.showViewFromGone
import util.drawableOf
import extensions.toPriceString
import app.inputfilter.RangeInputFilter
import app.like.formatDefaultCurrency
import app.like.formatDefaultCurrencyString
import app.listing.router.MembershipRouter
import app.endpoints.OkResult
import com.netease.buff.R
import app.timer.Countdown
import app.userCenter.request.CouponsRequest
import app.userCenter.request.PointsRequest
import com.netease.buff.recharge_withdraw.network.request.LargeWithdrawPreviewRequest
import com.netease.buff.recharge_withdraw.network.request.LittleWithdrawFeeRequest
import app.withdrawmodel.CouponSelection
import app.withdrawmodel.WalletState
import app.withdrawmodel.WithdrawInfoState
import app.withdrawmodel.WithdrawStateViewModel
import app.withdrawmodel.WithdrawViewModel
import app.withdraw.WithdrawValidator
import com.netease.buff.recharge_withdraw.AccountPickerCallback
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.recharge_withdraw.network.model.LargeWithdrawInfoItem
import com.netease.buff.recharge_withdraw.network.response.WithdrawInfoResponse
import com.netease.buff.recharge_withdraw.network.response.WithdrawLargeNoticeResponse
import com.netease.buff.recharge_withdraw.network.response.WithdrawTogetherFeeResponse
import com.netease.buff.userCenter.model.Coupon
import com.netease.buff.userCenter.network.response.BankCardsResponse
import com.netease.buff.userCenter.network.response.PointsResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import com.netease.ps.sly.candy.view.ProgressButton
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.min
import ui.dialog.AppInfo
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper
import ui.dialog.HighlightTextFormatter
import router.HistoriesNavigator
import com.netease.buff.recharge_withdraw.network.model.RewardPointFeeRate

abstract class WithdrawFragment : BaseFragment() {

    /**
     * Assigned in onCreateView; any member that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: BankWithdrawBinding

    /**
     * Holds the only running fee preview. Each request method cancels it before launching, so an
     * older response can't overwrite a newer one.
     */
    private var feePreviewJob: Job? = null

    /**
     * Scoped to the activity, so wallet, bank-card and submit state are shared with the host and
     * any sibling screens that use the same view model.
     */
    val withdrawViewModel: WithdrawViewModel by viewModels({ requireActivity() })
    /**
     * Scoped to this fragment: points, the points toggle, the coupon list and the coupon
     * selection.
     */
    val stateViewModel: WithdrawStateViewModel by viewModels()

    /**
     * Accepts digits with an optional dot and up to two decimals. "12.3", "." and the empty string
     * match; "12.345" does not.
     */
    val amountFilter: Regex by lazy { Regex("^\\d*(\\.\\d{0,2})?$") }

    val feeLoadingText: String by fragmentLazy { getString(R.string.withdraw_fee_loading_text) }
    val feeErrorText: String by fragmentLazy { getString(R.string.withdraw_fee_error_text) }

    /**
     * A minimum app version for the large-withdraw path; null means there is no version gate.
     */
    private val pointsLimit = PersistentConfig.appConfig().appDataConfig.withdrawLargeStarterVersion

    /**
     * Example: a limit of 500 with versionCode 480 gives false whatever the view model says. A
     * null limit leaves the decision to the view model flag alone.
     */
    val pointsAvailable: Boolean
        get() = (pointsLimit == null || pointsLimit <= AppInfo.versionCode) && withdrawViewModel.pointsAvailable

    /**
     * Null until bankCards reaches Loaded, as are the two info items below.
     */
    val bankCardsData: BankCardsResponse.Data?
        get() = (withdrawViewModel.bankCards.value as? WithdrawInfoState.Loaded)?.bankCardsData

    val largeWithdrawInfoItem: LargeWithdrawInfoItem?
        get() = (withdrawViewModel.bankCards.value as? WithdrawInfoState.Loaded)?.largeNotice?.toLargeItem()

    val littleWithdrawInfoItem: WithdrawInfoResponse.WithdrawInfoItem?
        get() {
            val data = (withdrawViewModel.bankCards.value as? WithdrawInfoState.Loaded)?.littleInfo ?: return null
            return data.toLittleItem()
        }

    /**
     * Parses the subclass's balance text. It reads 0.0 while the wallet isn't loaded.
     */
    val balance: Double
        get() = (withdrawViewModel.wallet.value as? WalletState.Loaded)?.summary?.let { getBalanceText(it).toDouble() } ?: 0.0

    /**
     * An empty or unparseable field, such as ".", counts as 0.0, which callers treat as "nothing
     * to price".
     */
    val withdrawAmount: Double
        get() = binding.amountInput.text.toString().toDoubleOrNull() ?: 0.0

    /**
     * Points only count toward a fee request while the toggle is on; the stored count is kept
     * either way.
     */
    val selectedPoints: Int
        get() = if (stateViewModel.pointsEnabled) stateViewModel.points else 0

    /**
     * Null for every selection state other than Selected.
     */
    val selectedCouponCode: String?
        get() = (stateViewModel.selectedCoupon.value as? CouponSelection.Selected)?.code

    private val couponPickerContract = object : ActivityResultContract<MembershipRouter.CouponPickerInput, MembershipRouter.CouponPickerResult?>() {
        override fun createIntent(context: Context, input: MembershipRouter.CouponPickerInput): Intent {
            return MembershipRouter.createIntent(requireContext(), input)
        }

        // A cancelled picker with no result intent yields null, which the launcher ignores.
        override fun parseResult(resultCode: Int, intent: Intent?) = intent?.let(MembershipRouter::parseResult)
    }
    /**
     * Applies the picked coupon, then reloads coupons and reprices the current amount so the fee
     * shown matches the new choice.
     */
    private val couponPickerLauncher = registerForActivityResult(couponPickerContract) { result ->
        if (result == null) return@registerForActivityResult
        when (result.type) {
            MembershipRouter.CouponPickerResultType.NONE -> {
                // Clearing the choice falls back to None or NoneAvailable, depending on whether
                // any coupon could still be picked.
                if (hasAvailableCoupons(stateViewModel.coupons)) {
                    stateViewModel.action(CouponSelection.None)
                } else {
                    stateViewModel.action(CouponSelection.NoneAvailable)
                }
            }
            MembershipRouter.CouponPickerResultType.SELECTED -> {
                // A SELECTED result whose coupon or id is null leaves the selection unchanged.
                result.coupon?.id?.let { code ->
                    stateViewModel.action(CouponSelection.Selected(code))
                }
            }
            else -> Unit
        }
        loadCoupons()
        val withdrawAmount = withdrawAmount
        // A zero or empty amount has no fee to price, so validation is skipped.
        if (withdrawAmount == 0.0) return@registerForActivityResult
        val balance = balance
        val resources = resources
        val pointsAvailable = pointsAvailable
        // If either info item is still missing, the elvis returns from the whole callback before
        // validation runs.
        WithdrawValidator.validateWithdraw(
            resources = resources,
            withdrawAmount = withdrawAmount,
            availableWithdrawAmount = balance,
            allowLargeWithdraw = pointsAvailable,
            largeWithdrawInfo = largeWithdrawInfoItem ?: return@registerForActivityResult,
            littleWithdrawInfo = littleWithdrawInfoItem ?: return@registerForActivityResult,
            onLargeWithdrawValid = { requestLargeWithdrawFeePreview(withdrawAmount) },
            onLittleWithdrawValid = { requestLittleWithdrawFeePreview(withdrawAmount) },
            invalid = { message -> toastLong(message) }
        )
    }

    private val countdownTimer by lazy {
        object : Countdown() {
            override fun onFinish() {
                binding.sendSmsAuthCode.apply {
                    isEnabled = true
                    setText(R.string.hint_fa_ser)
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left, rounded down: 59500 ms shows 59.
                binding.sendSmsAuthCode.text = getString(R.string.hint_waiting, (millisUntilFinished / 1000).toInt())
            }
        }
    }

    abstract fun createCouponPickerInput(): MembershipRouter.CouponPickerInput

    /** Told which account the user picked in the account dialog. */
    abstract val cardSelectCallback: AccountPickerCallback

    /** The account row's icon while no account is picked, and once one is. */
    abstract val withdrawAccountIconGrey: Drawable
    abstract val withdrawAccountIconLight: Drawable

    /**
     * With points on, shows the discounted fee highlighted, then the original fee struck through.
     * Otherwise it shows only the current fee.
     */
    fun buildFeeText(currentFee: String, originFee: String): CharSequence {
        return if (stateViewModel.pointsEnabled) {
            SpannableStringBuilder().apply {
                appendSpans(currentFee.formatDefaultCurrencyString(), ForegroundColorSpan(getColor(R.color.lemon)))
                appendSpan(" ")
                appendSpans(originFee.formatDefaultCurrencyString(), ForegroundColorSpan(getColor(R.color.list_black)), StrikethroughSpan())
            }
        } else {
            currentFee.formatDefaultCurrencyString()
        }
    }

    abstract fun hasAvailableCoupons(couponList: List<Coupon>): Boolean
    abstract fun bindBankCard(bankCardsData: BankCardsResponse.Data)
    abstract fun WithdrawLargeNoticeResponse.Data.toLargeItem(): LargeWithdrawInfoItem
    abstract fun WithdrawInfoResponse.WithdrawInfoData.toLittleItem(): WithdrawInfoResponse.WithdrawInfoItem
    abstract fun getBalanceText(data: WalletSummaryResponse.Data): String

    abstract suspend fun resolveTogetherFee(data: WithdrawTogetherFeeResponse.Data): WithdrawTogetherFeeResponse.Fee

    abstract suspend fun requestLittleWithdrawFee(withdrawAmount: Double): LittleWithdrawFeeRequest
    abstract suspend fun requestLargeWithdrawFee(withdrawAmount: Double, rewardPoints: Int): LargeWithdrawPreviewRequest

    abstract fun onLargeFeeChanged(withdrawAmount: Double, rewardPoints: Int)
    abstract fun onLittleFeeChanged(withdrawAmount: Double)

    /**
     * Completes the submit flow. On success the shown buttons succeed and the success steps run in
     * the fragment's scope. On a message, each shown button fails.
     */
    fun onValidateResult(result: ValidatedResult<BasicJsonResponse>) {
        binding.apply {
            when (result) {
                is OkResult -> {
                    if (verify.isShown) verify.succeed()
                    submit.succeed()
                    // Launched on the fragment's lifecycle scope, not the view's.
                    lifecycleScope.launch { result.applyValidatedResult() }
                }
                is MessageResult -> {
                    // The message is not shown again if it was already handled globally.
                    if (!result.handledGlobally) toastLong(result.message)
                    if (verify.isShown) verify.fail()
                    if (smsAuthCodeConfirm.isShown) smsAuthCodeConfirm.fail()
                    submit.fail()
                }
            }
        }
    }

    /**
     * First pricing of a large withdrawal. It resets points to off and zero, so the request
     * carries no points and the reply gives the full fee and how many points may be spent.
     */
    fun requestLargeWithdrawFeePreview(amount: Double) {
        // Cancels any earlier preview so that only this request can write the fee and income.
        feePreviewJob?.cancel()
        feePreviewJob = null
        feePreviewJob = lifecycleScope.launch {
            showFeeLoadingText()
            binding.couponsBlock.hideView()
            stateViewModel.pointsEnabled = false
            stateViewModel.points = 0
            onPointsChanged(false)
            // keeps the loading text visible for at least 300 ms
            val minDelay = DelayHelper.Minimum(300L)
            // selectedPoints is 0 here because of the reset above.
            val result = asyncOnWorkers { requestLargeWithdrawFee(amount, selectedPoints).execute() }.await()
            minDelay.await()

            // Example: a request for 100 returns after the user has typed 1000, so the reply is
            // dropped and the newer request's result stands.
            if (withdrawAmount != amount) return@launch // stale result, do nothing

            binding.fee.showViewFromGone()
            when (result) {
                is OkResult -> {
                    val data = result.data.data
                    // Points are off at this point, so the plain fee is shown instead of
                    // buildFeeText.
                    binding.fee.text = data.fee.formatDefaultCurrencyString()
                    showIncomeText(data.income)
                    // The original fee string is converted through Double to an Int that caps the
                    // points discount: "12.80" becomes 12.
                    populatePoints(data.maxRewardPoints, data.originFee.toDouble().toInt())
                }
                is MessageResult -> {
                    toastLong(result.message)
                    showFeeErrorText()
                }
            }
        }
    }

    /**
     * Reprices after the points choice changes. Unlike the first large preview, it keeps the
     * points state, shows the fee through buildFeeText and does not reload the points offer.
     */
    fun requestLargeWithdrawFeePreviewWhenPointsUsedChanged(amount: Double) {
        feePreviewJob?.cancel()
        feePreviewJob = null
        feePreviewJob = lifecycleScope.launch {
            showFeeLoadingText()
            binding.couponsBlock.hideView()
            // keeps the loading text visible for at least 300 ms
            val minDelay = DelayHelper.Minimum(300L)
            val result = asyncOnWorkers { requestLargeWithdrawFee(amount, selectedPoints).execute() }.await()
            minDelay.await()

            if (withdrawAmount != amount) return@launch // stale result, do nothing

            binding.fee.showViewFromGone()
            when (result) {
                is OkResult -> {
                    val data = result.data.data
                    binding.fee.text = buildFeeText(data.fee, data.originFee)
                    showIncomeText(data.income)
                }
                is MessageResult -> {
                    toastLong(result.message)
                    showFeeErrorText()
                }
            }
        }
    }

    /**
     * Prices a little withdrawal. Points apply only to the large path, so their row is hidden.
     */
    fun requestLittleWithdrawFeePreview(amount: Double) {
        feePreviewJob?.cancel()
        feePreviewJob = null
        feePreviewJob = lifecycleScope.launch {
            showFeeLoadingText()
            binding.pointsContainer.hideView()
            // keeps the loading text visible for at least 300 ms
            val minDelay = DelayHelper.Minimum(300L)
            val result = asyncOnWorkers { requestLittleWithdrawFee(amount).execute() }.await()
            minDelay.await()

            binding.fee.showViewFromGone()
            // Unlike the large previews, the fee view is shown again before the stale check.
            if (withdrawAmount != amount) return@launch // stale result, do nothing

            when (result) {
                is OkResult -> {
                    val data = result.data.data
                    // The fee text uses the default fee, while the income comes from whichever fee
                    // the subclass resolves.
                    binding.fee.text = data.defaultFee.fee.formatDefaultCurrencyString()
                    showIncomeText(resolveTogetherFee(data).income)
                }
                is MessageResult -> {
                    toastLong(result.message)
                    showFeeErrorText()
                }
            }
        }
    }

    /**
     * Offers points toward a large withdrawal's fee. It runs inside the preview job, so cancelling
     * the preview also stops it. Without large withdraw info it does nothing.
     */
    suspend fun populatePoints(maxRewardPoints: Int, feeMax: Int) {
        val largeWithdrawInfo = largeWithdrawInfoItem ?: return

        val result = PointsRequest().execute()
        when (result) {
            is MessageResult -> toastLong(result.message)
            is OkResult -> {
                val data = result.data.data
                PointsResponse.check(data)
                val actualPoints = data.available
                val feeRate = largeWithdrawInfo.rewardPointFeeRate
                val feeUnit = feeRate.fee
                val pointsUnit = feeRate.points
                // Rounds the balance down to whole units and caps it at the server maximum. With
                // 2350 available, a unit of 100 and a maximum of 2000: 2300, then 2000.
                val refinedPoints = min(maxRewardPoints, actualPoints / pointsUnit * pointsUnit)
                binding.apply {
                    // Fewer points than one unit give no discount, so the row is hidden.
                    if (refinedPoints >= pointsUnit) {
                        applyPointsSelection(refinedPoints, feeMax, pointsUnit, feeUnit)
                        // The bubble background is created once and reused on later previews.
                        if (pointsContainer.background == null) {
                            pointsContainer.background = SpeechBubbleDrawable.create(resources)
                        }
                        pointEditButton.setDebouncedClick {
                            showPointsDialog(feeMax, refinedPoints, feeRate, pointsUnit, feeUnit)
                        }
                        pointCheckButton.setDebouncedClick {
                            togglePointCheck()
                        }
                        pointsContainer.showView()
                    } else {
                        pointsContainer.hideView()
                    }
                }
            }
        }
    }

    /**
     * Lets the user choose how many of the [maxRewardPoints] points pay the fee; the fee is then
     * priced again with the choice.
     */
    fun showPointsDialog(feeMax: Int, maxRewardPoints: Int, feeRate: RewardPointFeeRate, pointsUnit: Int, feeUnit: Int) {
        // Starts from the stored point count; the callback receives the newly chosen count.
        WithdrawValidator.showRewardPointsDialog(requireContext(), stateViewModel.points, feeMax, maxRewardPoints, feeRate) { points ->
            applyPointsSelection(points, feeMax, pointsUnit, feeUnit)
            // Choosing zero points also turns the toggle off.
            stateViewModel.pointsEnabled = stateViewModel.points > 0
            onPointsChanged(stateViewModel.pointsEnabled)
            requestLargeWithdrawFeePreviewWhenPointsUsedChanged(withdrawAmount)
        }
    }

    /** Turns the use of the chosen points on or off and prices the fee again. */
    fun togglePointCheck() {
        // Flips the toggle without changing the stored point count, so turning it back on restores
        // the earlier choice.
        stateViewModel.pointsEnabled = !stateViewModel.pointsEnabled
        onPointsChanged(stateViewModel.pointsEnabled)
        requestLargeWithdrawFeePreviewWhenPointsUsedChanged(withdrawAmount)
    }

    /**
     * A withdrawal went through: the kept balances are dropped, the pages are told, and after a
     * short pause the success dialog leads to the withdraw history.
     */
    @Suppress("UnusedReceiverParameter")
    private suspend fun OkResult<BasicJsonResponse>.applyValidatedResult() {
        // Drops the kept points, wallet and large-notice data so later screens fetch fresh values
        // after the balance change.
        PointsResponse.setCached(null)
        WalletSummaryResponse.cachedData = null
        WithdrawLargeNoticeResponse.setCached(null)
        withdrawViewModel.onSubmitted(true)
        // The success dialog appears only after this pause.
        DelayHelper.delay(600)
        DialogBuilderHelper.builder(requireContext())
            .message(getString(R.string.withdraw_success_title))
            .cancelable(false)
            .positive(R.string.ok) { _, _ ->
                hostActivity.finish()
                HistoriesNavigator.navigateToHistoriesActivityOf(hostActivity, HistoriesNavigator.HistoryType.WITHDRAW)
            }
            .show()
    }

    fun onPointsChanged(selected: Boolean) {
        binding.pointCheckButton.apply {
            if (selected) setImageDrawable(drawableOf(R.drawable.ic_points_checked))
            else setImageDrawable(drawableOf(R.drawable.ic_points_unchecked))
        }
    }

    /**
     * Re-applies the status line's current text only to switch its colour to normal_dark; the text
     * itself is unchanged.
     */
    fun showFeeErrorText() {
        binding.apply {
            fee.text = feeErrorText
            showStatusMessage(statusMessage.text.toString())
        }
    }

    fun showFeeLoadingText() {
        binding.apply {
            fee.showViewFromGone()
            fee.text = feeLoadingText
            // A null income shows the "..." placeholder while a preview runs.
            showIncomeText(null)
        }
    }

    /**
     * Final check before submitting. Without both info items it returns before showing loading.
     * Valid amounts go to the subclass hook for the path the validator chose, and an invalid one
     * shows a generic error and fails the button.
     */
    fun submitWithdraw() {
        val largeWithdrawInfo = largeWithdrawInfoItem ?: return
        val littleWithdrawInfo = littleWithdrawInfoItem ?: return
        binding.submit.showLoading()
        val withdrawAmount = withdrawAmount
        // Same derivation as the balance property.
        val balance = (withdrawViewModel.wallet.value as? WalletState.Loaded)?.summary
            ?.let { getBalanceText(it).toDouble() } ?: 0.0
        WithdrawValidator.validateWithdraw(
            resources = resources,
            withdrawAmount = withdrawAmount,
            availableWithdrawAmount = balance,
            allowLargeWithdraw = pointsAvailable,
            largeWithdrawInfo = largeWithdrawInfo,
            littleWithdrawInfo = littleWithdrawInfo,
            onLargeWithdrawValid = { onLargeFeeChanged(withdrawAmount, selectedPoints) },
            onLittleWithdrawValid = { onLittleFeeChanged(withdrawAmount) },
            invalid = {
                toastLong(getString(R.string.withdraw_validate_error))
                binding.submit.fail()
            }
        )
    }

    /**
     * Wires the form once account and fee data are loaded. Both info items are converted once here
     * and captured by every listener below, so those listeners keep using these values.
     */
    fun bindWithdrawData(
        bankCardsData: BankCardsResponse.Data,
        withdrawLargeInfo: WithdrawLargeNoticeResponse.Data,
        withdrawLittleInfo: WithdrawInfoResponse.WithdrawInfoData
    ) {
        val largeWithdrawInfo = withdrawLargeInfo.toLargeItem()
        val littleWithdrawInfo = withdrawLittleInfo.toLittleItem()

        bindBankCard(bankCardsData)
        binding.amountInput.isEnabled = true
        // Runs on every edit, including setText from the withdraw-all button.
        binding.amountInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                binding.withdrawAll.showView()
                val withdrawAmount = s.toString().toDoubleOrNull()
                when {
                    // Empty or non-numeric text such as "." clears the status and shows "-" as the
                    // fee.
                    withdrawAmount == null -> {
                        showStatusMessage("")
                        binding.fee.text = "-"
                        binding.couponsBlock.showView()
                        binding.pointsContainer.hideView()
                    }
                    withdrawAmount == 0.0 -> {
                        showStatusMessage("")
                        binding.fee.text = 0.0.formatDefaultCurrency()
                        binding.couponsBlock.showView()
                        binding.pointsContainer.hideView()
                    }
                    else -> {
                        // Reconciles the coupon choice with the current list unless a coupon is
                        // already selected.
                        if (stateViewModel.selectedCoupon.value !is CouponSelection.Selected) {
                            selectCouponForCode()
                        }
                        WithdrawValidator.validateWithdraw(
                            resources = resources,
                            withdrawAmount = withdrawAmount,
                            availableWithdrawAmount = balance,
                            allowLargeWithdraw = pointsAvailable,
                            largeWithdrawInfo = largeWithdrawInfo,
                            littleWithdrawInfo = littleWithdrawInfo,
                            onLargeWithdrawValid = { requestLargeWithdrawFeePreview(withdrawAmount) },
                            onLittleWithdrawValid = { requestLittleWithdrawFeePreview(withdrawAmount) },
                            onCheckingLargeWithdrawValid = { loadCoupons() },
                            onCheckingLittleWithdrawValid = { hideProgressMasks() },
                            invalid = { showFeeErrorText() }
                        )
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        // Tapping the fee retries pricing, for example after showFeeErrorText.
        binding.fee.setDebouncedClick {
            val withdrawAmount = withdrawAmount
            if (withdrawAmount == 0.0) return@setDebouncedClick
            WithdrawValidator.validateWithdraw(
                resources = resources,
                withdrawAmount = withdrawAmount,
                availableWithdrawAmount = balance,
                allowLargeWithdraw = pointsAvailable,
                largeWithdrawInfo = largeWithdrawInfo,
                littleWithdrawInfo = littleWithdrawInfo,
                onLargeWithdrawValid = { requestLargeWithdrawFeePreview(withdrawAmount) },
                onLittleWithdrawValid = { requestLittleWithdrawFeePreview(withdrawAmount) },
                invalid = { message -> toastLong(message) }
            )
        }

        binding.feeHelp.setDebouncedClick {
            DialogBuilderHelper.create(requireContext())
                .title(R.string.withdraw_fee_detail_title)
                .message(withdrawLittleInfo.info.feeDetail)
                .positive(R.string.confirm) { _, _ -> }
                .cancelable(true)
                .show()
        }

        binding.feeHint.apply {
            showView()
            text = getString(R.string.fee_take_hint, littleWithdrawInfo.feeTake.toString())
            setDebouncedClick {
                DialogBuilderHelper.create(requireContext())
                    .message(littleWithdrawInfo.feeTakeDescription)
                    .positive(R.string.confirm) { _, _ -> }
                    .cancelable(true)
                    .show()
            }
        }

        // Fills in the largest amount the validator allows for the balance and whether the large
        // path is available. Nothing happens until the wallet is loaded.
        binding.withdrawAll.setDebouncedClick {
            val summary = (withdrawViewModel.wallet.value as? WalletState.Loaded)?.summary
                ?: return@setDebouncedClick
            val balance = getBalanceText(summary).toDouble()
            val amount = WithdrawValidator.computeWithdrawAmount(balance, largeWithdrawInfo, littleWithdrawInfo, pointsAvailable)
            // setText runs the watcher synchronously, which shows the withdraw-all button and
            // starts a preview. The hide on the line below has to come after this call to take
            // effect.
            binding.amountInput.setText(amount.toPriceString())
            // Moves the cursor to the end of the filled-in amount.
            binding.amountInput.setSelection(binding.amountInput.text.toString().length)
            binding.withdrawAll.hideView()
        }
    }

    /**
     * Plain status text uses normal_dark, while the income line set by showIncomeText uses
     * list_black.
     */
    fun showStatusMessage(message: String) {
        binding.apply {
            statusMessage.text = message
            statusMessage.setTextColor(getColor(R.color.normal_dark))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BankWithdrawBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Clears any keyboard left open, for example when the coupon picker returns.
        binding.root.hideKeyboard()
    }

    override fun onDestroyView() {
        // Stops the ticks so they no longer update the send-code button of a view being torn down.
        if (countdownTimer.isRunning) countdownTimer.cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.amountInput.hint = getString(R.string.withdraw_amount_hint)
        // The collectors below use the view's lifecycle and stop when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            withdrawViewModel.wallet.collect { state ->
                if (state is WalletState.Loaded) binding.withdrawAll.showView()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            withdrawViewModel.submitState.collect {
                // Any new submit state removes the masks covering the form.
                hideProgressMasks()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            withdrawViewModel.bankCards.collect { state ->
                if (state is WithdrawInfoState.Loaded) {
                    bindWithdrawData(state.bankCardsData, state.largeNotice, state.littleInfo)
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The coupon block's click listener is set again on each selection change; every
            // version opens the picker.
            stateViewModel.selectedCoupon.collect {
                binding.couponsBlock.setDebouncedClick {
                    couponPickerLauncher.launch(createCouponPickerInput())
                }
            }
        }
        val presetCode = withdrawViewModel.presetCouponCode
        // The preset coupon applies only when nothing is selected yet, so a selection kept in the
        // state view model survives recreation.
        if (presetCode != null && selectedCouponCode == null) {
            stateViewModel.action(CouponSelection.Selected(presetCode))
        }
        // Restricts typing to amounts that match amountFilter.
        binding.amountInput.filters = arrayOf<InputFilter>(RangeInputFilter(amountFilter))
        loadCoupons()
    }

    fun showIncomeText(income: String?) {
        binding.apply {
            statusMessage.text = getString(
                R.string.bank_withdraw_count,
                if (income == null) "..." else income.formatDefaultCurrencyString() ?: "..."
            )
            statusMessage.setTextColor(getColor(R.color.list_black))
        }
    }

    /**
     * Stores the chosen points rounded down to whole units and shows the cash discount, capped at
     * feeMax. Example: 2050 points, unit 100 and fee unit 1 store 2000 and a discount of
     * min(feeMax, 20). The text shows pointsNum as it was passed in.
     */
    fun applyPointsSelection(pointsNum: Int, feeMax: Int, pointsUnit: Int, feeUnit: Int) {
        val discount = pointsNum / pointsUnit
        stateViewModel.points = pointsUnit * discount
        val cashDiscount = min(feeMax, discount * feeUnit)
        binding.pointsInfo.text = HighlightTextFormatter.highlight(
            getString(
                R.string.get_discount_by_point,
                pointsNum.toString(),
                cashDiscount.toString().formatDefaultCurrencyString()
            )
        )
    }

    /**
     * Only the given button is disabled. The timer callbacks update binding.sendSmsAuthCode. A
     * running countdown is cancelled so a restart begins from the full duration, 60 s by default.
     */
    fun startCounter(button: ProgressButton, dur: Long = 60000L) {
        button.isEnabled = false
        if (countdownTimer.isRunning) countdownTimer.cancel()
        countdownTimer.start(dur)
    }

    /**
     * Keeps a selected code only while it is still in the loaded list. Otherwise it falls back to
     * None, or to NoneAvailable when no code was selected and nothing can be picked.
     */
    fun selectCouponForCode() {
        when (val code = selectedCouponCode) {
            null -> {
                if (hasAvailableCoupons(stateViewModel.coupons)) {
                    stateViewModel.action(CouponSelection.None)
                } else {
                    stateViewModel.action(CouponSelection.NoneAvailable)
                }
            }
            else -> {
                if (stateViewModel.coupons.any { it.id == code }) {
                    stateViewModel.action(CouponSelection.Selected(code))
                } else {
                    stateViewModel.action(CouponSelection.None)
                }
            }
        }
    }

    private fun hideProgressMasks() {
        binding.apply {
            popupMask.hideViewInstant()
            verifierContainer.hideViewInstant()
        }
    }

    fun loadCoupons() {
        // Fetches withdraw-group coupons on a worker and applies the result on the main thread.
        launchOnWorkers {
            // The binding is read on the calling thread, before the request starts.
            val binding = binding
            val result = CouponsRequest(1, 500, overTime = CouponsRequest.Sort.UNUSED.code, couponGroup = BillOrderType.WITHDRAW.value)
                .execute()
            launchOnMain {
                when (result) {
                    is OkResult -> {
                        // The new list has to be stored before selectCouponForCode runs, because
                        // it checks the code against this list.
                        stateViewModel.coupons = result.data.data.items
                        binding.couponsBlock.showView()
                        selectCouponForCode()
                    }
                    is MessageResult -> toastLong(result.message)
                }
            }
        }
    }
}

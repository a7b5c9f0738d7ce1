/*
 * Runs a recharge screen: the user enters an amount, picks an Alipay or HuaBei account and pays
 * through Alipay. onCreate shows a cached bank-cards response at once if there is one, and
 * loadPageData refreshes it in the background. populate picks the account to show, and
 * showAlipayAccount or showHuaBeiAccount wires the submit listener to that choice. On submit, the
 * amount is checked and handed to rechargePreviewHandler. rechargeByAlipayOrHuaBeiExecute creates
 * the order, runs the payment, reports the result, polls for completion and shows the outcome.
 * State such as selectedAccount, populatedResponse and huaBeiSelected is shared between these
 * steps, so populate must run before either show method.
 */
package com.netease.buff.recharge_withdraw

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import qe.AppSession
import com.netease.buff.core.BuffActivity
import cardselector.CardSelector
import com.netease.buff.core.network.MessageResult
import com.netease.buff.recharge_withdraw.network.request.AlipayResultReportRequest
import com.netease.buff.recharge_withdraw.network.request.RechargeByAlipayOrHuaBeiRequest
import com.netease.buff.recharge_withdraw.network.response.RechargeByAlipayOrHuaBeiResponse
import com.netease.buff.userCenter.model.AlipayAccountInfo
import com.netease.buff.userCenter.model.BankCard
import com.netease.buff.userCenter.model.CurrencyInfo
import com.netease.buff.userCenter.model.HuaBeiAccountInfo
import com.netease.buff.recharge_withdraw.BankCardsRequestCoroutine
import com.netease.buff.recharge_withdraw.WalletSummaryRequestCoroutine
import com.netease.buff.userCenter.network.response.BankCardsResponse
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import com.netease.buff.widget.view.BuffLoadingView
import common.AppInstallChecker
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper as DialogFactory
import helper.HtmlHelper
import ui.dialog.PriceInputFilter
import ui.dialog.AppInfo
import com.netease.buff.databinding.RechargeBinding
import eventbus.EventCenter
import events.EventType
import extensions.appearUp
import extensions.asyncIO
import extensions.disappear
import extensions.exhaustive
import extensions.gone
import extensions.hideKeyboard
import extensions.isDisplayed
import extensions.launchIO
import extensions.launchOnUI
import extensions.selectAllSafely
import extensions.setOnClick
import extensions.shakeHorizontal
import extensions.show
import extensions.withIOContext
import extensions.withUIContext
import features.FeatureSwitchStore
import extensions.toPriceString
import kotlinx.coroutines.Job
import listener.OnSingleClickListener
import com.netease.buff.userCenter.model.PaymentAccount
import recharge.CardSelectorListener
import com.netease.buff.R
import com.netease.buff.core.network.OkResult
import router.HistoriesNavigator
import router.HistoriesNavigator.RechargeMethod
import settings.UserSettings
import alipay.AlipayPayment
import tracking.Analytics

class RechargeActivity : BuffActivity() {

    /**
     * Assigned in onCreate before any view is touched; because it is lateinit, reading it earlier
     * throws.
     */
    lateinit var binding: RechargeBinding

    /** The page's view, over which the recharge's prompts show. */
    val rootView: View
        get() = binding.root

    /**
     * Lazy, so the launch arguments are parsed once, on first use, which is the analytics call in
     * onCreate.
     */
    private val rechargeConfig: HistoriesNavigator.RechargeArgs by lazy {
        HistoriesNavigator.readRechargeArgs(this)
    }
    private val amountWatcher: HuaBeiAmountWatcher = HuaBeiAmountWatcher(this)
    /**
     * Rejects a missing or zero amount, then dispatches on the runtime type of selectedAccount.
     */
    private val submitClickListener = object : OnSingleClickListener() {
        override fun onDebouncedClick(view: View) {
            val amount = getAmount()
            // Empty or non-numeric text gives null, and "0" or "0.00" gives 0.0. Both cases show a
            // toast and shake the form instead of starting a payment.
            if(amount == null || amount == 0.0) {
                toastShort(getString(R.string.recharge__amount_empty))
                binding.contentBlock.shakeHorizontal()
                return
            }
            // A click before any account has been shown does nothing.
            val account = selectedAccount ?: return
            when(account) {
                is AlipayAccountInfo -> rechargeByAlipay(amount = amount)
                is HuaBeiAccountInfo -> rechargeByHuaBei(amount = amount)
                is BankCard -> {
                    throw IllegalStateException("Bankcards are not supported right atm")
                }
            }.exhaustive
        }
    }
    /**
     * Written only by showAlipayAccount and showHuaBeiAccount; read by the submit listener.
     */
    var selectedAccount: PaymentAccount? = null
        private set

    /**
     * Read by loadPageData to decide between repopulating and only refreshing the balance;
     * populate sets it to false.
     */
    private var cardsPopulated = false
    /**
     * Written by populate before it calls showAlipayAccount, which reads it. Calling
     * showAlipayAccount before any populate throws UninitializedPropertyAccessException.
     */
    private lateinit var populatedResponse: BankCardsResponse

    /**
     * Becomes true when showHuaBeiAccount runs.
     */
    var huaBeiSelected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RechargeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Analytics.onPageShown(rechargeConfig.pageName)

        binding.currencySymbol.text = getString(CurrencyInfo.getSymbolResId())
        // The network refresh starts before the cache check, so a cached page is shown at once and
        // then refreshed.
        loadPageData()
        val cached = BankCardsResponse.getCachedResponse()
        if(cached != null) {
            populate(cached)
        } else {
            // With no cache, the form stays hidden and the loading view enters LOADING.
            // loadPageData populates or shows a failure only while that state holds.
            binding.contentBlock.gone()
            binding.submit.gone()
            binding.loadingView.setOnRetryListener {
                loadPageData()
            }
            binding.loadingView.loading()
        }
        binding.histories.setOnClick {
            HistoriesNavigator.navigateToHistoriesActivityOf(activity, type = HistoriesNavigator.HistoryType.RECHARGE)
        }
        binding.amountEditText.apply {
            filters = arrayOf(PriceInputFilter.priceInputPattern)
            // An amount of 0 in the arguments means no prefill. Otherwise the text is selected and
            // focused, so typing replaces it.
            if(rechargeConfig.amount != 0) {
                setText(rechargeConfig.amount.toString())
                selectAllSafely()
                requestFocus()
            }
            // The watcher is added after the prefill, so it gets no callback for that setText.
            addTextChangedListener(amountWatcher)
        }
    }

    /**
     * Shows the response and chooses which account is displayed. Explicit launch arguments win
     * over the stored default.
     */
    private fun populate(response: BankCardsResponse) {
        populatedResponse = response
        binding.contentBlock.appearUp()
        binding.submit.appearUp()
        binding.loadingView.setLoaded()
        binding.submit.text = getText(R.string.recharge__confirm)
        cardsPopulated = false
        val rechargeMethod = rechargeConfig.rechargeMethod
        if(rechargeMethod == null) {
            // The stored default is matched against each RechargeMethod value. A missing or
            // unmatched string gives null, and null falls back to Alipay.
            val defaultPlatFormString = AppSession.defaultRechargeMethod
            // a stored EPAY choice is ignored
            val defaultPlatForm = defaultPlatFormString?.let { value ->
                RechargeMethod.values().firstOrNull {
                    it.value == value
                }?.takeIf { it != RechargeMethod.EPAY }
            }
            when(defaultPlatForm) {
                RechargeMethod.EPAY -> throw IllegalStateException("Bankcards are not supported right now")

                // HuaBei is shown only if the response has a HuaBei account. Otherwise it falls
                // back to the Alipay account.
                RechargeMethod.HUA_BEI -> {
                    response.data.huaBeiAccount?.also {
                        showHuaBeiAccount(account = it)
                    } ?: run {
                        showAlipayAccount(account = response.data.alipayAccount)
                    }
                }

                RechargeMethod.ALIPAY -> showAlipayAccount(account = response.data.alipayAccount)

                null -> showAlipayAccount(account = response.data.alipayAccount)
            }.exhaustive
        } else {
            when(rechargeMethod) {
                // An explicit EPAY request is shown as the Alipay account.
                RechargeMethod.EPAY -> showAlipayAccount(account = response.data.alipayAccount)
                RechargeMethod.HUA_BEI -> {
                    response.data.huaBeiAccount?.also {
                        showHuaBeiAccount(account = it)
                    } ?: run {
                        showAlipayAccount(account = response.data.alipayAccount)
                    }
                }
                RechargeMethod.ALIPAY -> showAlipayAccount(account = response.data.alipayAccount)
            }.exhaustive
        }
    }

    fun toast(message: String) = toastShort(message)

    /**
     * Returns null when the text does not parse as a Double, for example when the field is empty.
     */
    fun getAmount() =
        binding.amountEditText.text.toString().toDoubleOrNull()

    override fun onBackPressed() {
        // Back closes an open verifier first; only a second press leaves the page.
        if(binding.verifierContainer.isDisplayed()) {
            hideVerifier()
            return
        }
        super.onBackPressed()
    }

    override fun onReResume() {
        super.onReResume()
        // A FAILED loading view keeps its retry state on resume, unless the feature switch forces
        // a reload.
        if(FeatureSwitchStore.alwaysReloadOnResume || binding.loadingView.state != BuffLoadingView.State.FAILED) {
            loadPageData()
        }
    }

    private fun hideVerifier() {
        binding.popupMask.disappear()
        binding.verifierContainer.disappear()
    }

    @SuppressLint("SetTextI18n")
    fun showAlipayAccount(account: AlipayAccountInfo) {
        selectedAccount = account
        binding.bankCardTitle.text = getString(R.string.recharge__paymentMethodTitle)
        binding.bankName.text = getString(R.string.recharge__alipay)
        binding.cardNumber.gone()
        binding.cardHolderName.text = account.displayName
        binding.bankCardBlock.setOnClick { showCardSelector() }
        binding.submit.setOnClickListener(submitClickListener)
        val response = populatedResponse
        showSpecialNotice(response.data.specialNotice, response.data.specialNoticeDetail)
        binding.feeView.gone()
        updateBalance()
    }

    /**
     * Hidden when the user hides balances or when the cached wallet summary has no unfrozen
     * amount. Otherwise it shows that amount as a formatted price.
     */
    private fun updateBalance() {
        val textView = binding.balanceTextView
        if(UserSettings.hideBalance) {
            textView.gone()
        } else {
            val currentBalance = WalletSummaryResponse.cachedData?.totalUnfrozenAmount
            if(currentBalance.isNullOrBlank()) {
                textView.gone()
            } else {
                textView.show()
                val remainingString = getString(
                    R.string.recharge__balance,
                    currentBalance.toPriceString()
                )
                textView.text = remainingString
            }
        }
    }

    /**
     * A blank notice hides the view. A detail dialog is attached only when detail text exists,
     * with each newline turned into a br tag so the HTML rendering keeps line breaks.
     */
    private fun showSpecialNotice(noticeText: String?, dialogContent: String?) {
        binding.specialNotice.apply {
            if(noticeText.isNullOrBlank()) {
                gone()
            } else {
                appearUp()
                text = noticeText
                if(!dialogContent.isNullOrBlank()) {
                    setOnClick {
                        DialogFactory.of(activity).setMessage(HtmlHelper.fromHtml(dialogContent.replace("\n", "<br>"))).show()
                    }
                }
            }
        }
    }

    /**
     * Unlike the Alipay path, the notice comes from the account itself. showFee("") clears and
     * hides the fee row and its divider.
     */
    fun showHuaBeiAccount(account: HuaBeiAccountInfo) {
        selectedAccount = account
        binding.bankCardTitle.text = getString(R.string.recharge__paymentMethodTitle)
        binding.bankName.text = getString(R.string.recharge__huaBei)
        binding.cardNumber.gone()
        binding.cardHolderName.text = account.displayName
        binding.bankCardBlock.setOnClick { showCardSelector() }
        binding.submit.setOnClickListener(submitClickListener)
        showSpecialNotice(account.specialNotice, account.specialNoticeDetail)
        showFee("")
        huaBeiSelected = true
        updateBalance()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showCardSelector() {
        // Opens only when a cached bank-cards response exists; otherwise the tap is ignored.
        val bankCards = BankCardsResponse.getCachedResponse() ?: return
        val context = activity.launchableContext

        val selectHint = getString(R.string.recharge__cardSelectCaption)

        CardSelector.show(
            context,
            selectHint,
            cardSelector,
            bankCards.data,
            {
                // Each of the two lambdas opens a cancelable info dialog, one with the Alipay text
                // and one with the HuaBei text.
                DialogFactory.of(activity)
                    .setMessageRes(R.string.recharge__alipayInfo)
                    .setNegativeButton(R.string.recharge__gotIt, null)
                    .setCancelable(true)
                    .show()
            },
            {
                DialogFactory.of(activity)
                    .setMessageRes(R.string.recharge__huaBeiInfo)
                    .setNegativeButton(R.string.recharge__gotIt, null)
                    .setCancelable(true)
                    .show()
            }
        )
    }

    /**
     * Created on the first selector opening and bound to this activity.
     */
    private val cardSelector: CardSelectorListener by lazy { CardSelectListener(this) }

    /**
     * A blank fee clears the text and hides both the fee view and divider2. Any other text shows
     * them.
     */
    fun showFee(fee: String) {
        if(fee.isBlank()) {
            binding.feeView.gone()
            binding.feeView.text = ""
            binding.divider2.disappear()
        } else {
            binding.feeView.show()
            binding.feeView.text = fee
            binding.divider2.appearUp()
        }
    }

    /**
     * Each wrapper starts a UI coroutine that in turn launches rechargeByAlipayOrHuaBei with its
     * own PaymentType.
     */
    private fun rechargeByAlipay(amount: Double): Job = launchOnUI {
        rechargeByAlipayOrHuaBei(amount, PaymentType.ALIPAY)
    }

    private fun rechargeByHuaBei(amount: Double): Job = launchOnUI {
        rechargeByAlipayOrHuaBei(amount, PaymentType.HUA_BEI)
    }

    enum class PaymentType {
        ALIPAY, HUA_BEI
    }

    private fun rechargeByAlipayOrHuaBei(
        amountRMB: Double,
        type: PaymentType
    ): Job = launchOnUI {
        verifyRecharge(amountRMB, type)
    }

    private suspend fun verifyRecharge(
        amountRMB: Double,
        type: PaymentType
    ) {
        // Hands the type, this activity and the amount to rechargePreviewHandler on the UI
        // context.
        withUIContext {
            rechargePreviewHandler(type, this@RechargeActivity, amountRMB)
        }
    }

    /**
     * The wallet summary request runs in parallel with the bank-cards request. It is awaited
     * before the result is handled, so it has finished before updateBalance or populate reads
     * WalletSummaryResponse.cachedData.
     */
    private fun loadPageData(): Job = launchOnUI {
        val balance = asyncIO {
            WalletSummaryRequestCoroutine()()
        }
        val result = withIOContext {
            BankCardsRequestCoroutine()()
        }
        balance.await()
        when(result) {
            is MessageResult -> {
                // A failure is shown only while the page is still LOADING. If cached content is
                // already visible, a failed refresh leaves it unchanged.
                if(binding.loadingView.state == BuffLoadingView.State.LOADING) {
                    binding.loadingView.setFailed(result.message)
                }
            }
            is OkResult<*> -> {
                if(cardsPopulated) {
                    populate(result.data as BankCardsResponse)
                } else {
                    // If content is already on screen (state not LOADING), only the balance is
                    // refreshed. A page still loading gets its first populate.
                    if(binding.loadingView.state != BuffLoadingView.State.LOADING) {
                        updateBalance()
                    } else {
                        populate(result.data as BankCardsResponse)
                    }
                }
            }
        }
    }

    /**
     * Creates the order on IO, checks that the right Alipay app is installed, runs the payment,
     * reports it, polls for completion and shows the outcome. Each early exit puts the submit
     * button into the fail or reset state.
     */
    fun rechargeByAlipayOrHuaBeiExecute(
        amountRMB: Double,
        type: PaymentType
    ): Job = launchOnUI {
        val result = withIOContext {
            RechargeByAlipayOrHuaBeiRequest(type, amountRMB).execute()
        }
        val data = when(result) {
            is MessageResult -> {
                binding.submit.fail()
                toastShort(result.message)
                return@launchOnUI
            }
            is OkResult<*> -> (result.data as RechargeByAlipayOrHuaBeiResponse).data
        }
        val orderId = data.orderId
        val payInfo = data.payInfo
        val alipay = AlipayPayment
        // The payInfo decides which package must be installed: alipayRcPackageName when
        // usesAlternateApp is true, alipayPackageName otherwise.
        if((alipay.usesAlternateApp(payInfo)
                && !AppInstallChecker.isInstalled(AppInfo.alipayRcPackageName, packageManager))
            || (!alipay.usesAlternateApp(payInfo)
                && !AppInstallChecker.isInstalled(AppInfo.alipayPackageName, packageManager))
        ) {
            binding.submit.fail()
            toastShort(getString(com.netease.buff.R.string.external_alipay_notInstalled))
            return@launchOnUI
        }

        // The app config switch chooses between the SDK payment path and the app payment path.
        // Both return a success flag, a message and a result.
        val (succeeded, message, payResult) = if(AppSession.appConfig.appDataConfig.switchToAlipayV2) {
            alipay.payBySdk(activity, payInfo)
        } else {
            alipay.payByApp(activity, payInfo)
        }

        // A failure with a message marks the button failed and shows a toast. A failure with an
        // empty message only resets the button.
        if(!succeeded) {
            if(message.isNotEmpty()) {
                binding.submit.fail()
                toastShort(message)
            } else {
                binding.submit.reset()
            }
            return@launchOnUI
        }

        // The report runs in its own IO coroutine, so polling does not wait for it.
        launchIO {
            AlipayResultReportRequest(data, type, payResult).execute()
        }

        // poll the order state once per interval until the timeout has passed
        val interval = 2000L
        val timeout = 20000L
        // The timeout is rounded to the nearest whole count of intervals. Example: (1000 + 20000)
        // / 2000 = 10 checks, 2000 ms apart.
        val times = ((interval / 2 + timeout) / interval).toInt()
        val paid = withIOContext {
            paymentSuccessCheck(this, times, interval, orderId)
        }

        // The wallet is refreshed and RECHARGE_SUCCESS is broadcast whether or not the poll
        // confirmed payment.
        WalletSummaryResponse.refresh(activity)
        EventCenter.broadcast(EventType.RECHARGE_SUCCESS)

        // A confirmed payment shows the success dialog with the amount; otherwise a pending dialog
        // is shown. Both dialogs cannot be dismissed, and their confirm button finishes the
        // activity.
        if(paid) {
            binding.submit.succeed()
            DelayHelper.delay(600L)
            binding.amountEditText.hideKeyboard()
            DialogFactory.of(activity)
                .setMessage(getString(R.string.recharge__succeeded, amountRMB.toPriceString()))
                .setCancelable(false)
                .setPositiveButton(R.string.recharge__confirm) { _, _ -> finish() }
                .show()
        } else {
            binding.submit.succeed()
            binding.amountEditText.hideKeyboard()
            DelayHelper.delay(600L)
            DialogFactory.of(activity)
                .setMessageRes(R.string.recharge__pending)
                .setCancelable(false)
                .setPositiveButton(R.string.recharge__confirm) { _, _ -> finish() }
                .show()
        }
    }
}

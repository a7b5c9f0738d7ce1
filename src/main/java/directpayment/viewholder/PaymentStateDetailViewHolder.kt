/*
 * Renders the detail area of the direct-payment signing screen, switching between three
 * stub-inflated panels (open failed, open succeeded, real-name input) and the signing views from
 * BaseSignFlowHandler. bindData picks a panel from the response flags, and every show method first
 * calls hideAll so one panel is visible at a time. Submitting the input panel calls
 * viewModel.bindAlipay, then showOpenWalletNextStep reloads info, launches a sign URL and either
 * finishes the activity or re-enters bindData with the fresh data. realNameBound carries across
 * these calls so a pending state after a bind is shown as the fail panel.
 */
package directpayment.viewholder

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.CoreSingleton
import com.netease.buff.core.model.jumper.DirectPaymentParams
import com.netease.buff.databinding.DirectPaymentLayoutPaymentOpenRealNameInputBinding
import com.netease.buff.databinding.DirectPaymentStateDetailLayoutOpenFailBinding
import com.netease.buff.databinding.DirectPaymentStateDetailLayoutOpenSuccessBinding
import com.netease.buff.databinding.PaymentStateDetailBinding
import com.netease.buff.directPayment.response.DirectPaymentInfoResponse
import com.netease.buff.directPayment.showErrorToast
import com.netease.ps.sly.candy.view.ProgressButton
import directpayment.signing.BaseSignFlowHandler
import directpayment.model.WalletOpenState
import directpayment.model.ZftOpenState
import resources.SigningStrings
import viewmodel.SigningViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import directpayment.model.SignUrlType
import app.endpoints.OkResult
import app.listing.router.PreferencesNavigator
import app.listing.router.SignStatusInfo
import ui.dialog.DialogBuilderHelper
import ui.dialog.SmsCodeEmptyError
import ui.dialog.SmsCodeValidator
import util.ContextExtKt
import util.CoroutineLauncher
import util.ViewUtils

/**
 * The screen binding may be null; then every panel binding below is null and each show method
 * returns without doing anything.
 */
class PaymentStateDetailViewHolder(
    private val buffActivity: BuffActivity,
    private val viewModel: SigningViewModel,
    binding: PaymentStateDetailBinding?
) : BaseSignFlowHandler(buffActivity, viewModel, binding?.container, binding?.loadingView) {

    // 是否已经绑定了支付宝
    private var realNameBound = false

    /**
     * Kept so the next call to showOpenRealNameView can detach them before attaching new ones;
     * otherwise watchers would stack on the same EditTexts each time the panel is shown.
     */
    private var mobileTextWatcher: TextWatcher? = null
    private var alipayAccountTextWatcher: TextWatcher? = null

    /**
     * Inflates the stub, binds it, hides it and registers it in disposables, so a panel stays
     * invisible until a show method reveals it. The value is null when the screen binding or the
     * stub is null.
     */
    val openFailViewBinding: DirectPaymentStateDetailLayoutOpenFailBinding? by ViewUtils.lazyView {
        binding?.openFailStub?.inflate()?.let { view ->
            DirectPaymentStateDetailLayoutOpenFailBinding.bind(view).apply {
                ViewUtils.hideBinding(this)
                disposables.add(this)
            }
        }
    }

    val openSuccessViewBinding: DirectPaymentStateDetailLayoutOpenSuccessBinding? by ViewUtils.lazyView {
        binding?.openSuccessStub?.inflate()?.let { view ->
            DirectPaymentStateDetailLayoutOpenSuccessBinding.bind(view).apply {
                ViewUtils.hideBinding(this)
                disposables.add(this)
            }
        }
    }

    val openInputRealNameViewBinding: DirectPaymentLayoutPaymentOpenRealNameInputBinding? by ViewUtils.lazyView {
        binding?.openRealNameStub?.inflate()?.let { view ->
            DirectPaymentLayoutPaymentOpenRealNameInputBinding.bind(view).apply {
                ViewUtils.hideBinding(this)
                disposables.add(this)
            }
        }
    }

    /**
     * Picks the first sign URL still needed, wallet before ZFT. Example: the wallet is not
     * OPEN_SUCCESS, the entry is not COLLECTION_ENTRY, the wallet signUrl is non-blank and
     * signUrlType is null, so WALLET is returned. If signUrlType were ZFT, the wallet is skipped
     * and only the ZFT info is tried. Returns null when neither applies.
     */
    private fun resolvePaymentParams(data: DirectPaymentInfoResponse.Data): DirectPaymentParams? {
        val alipay = data.zftSignInfo
        val wallet = data.walletSignInfo
        val statusInfo = viewModel.signStatus
        val signUrlType = statusInfo?.signUrlType
        val isCollectionEntry = statusInfo?.type == SignStatusInfo.Type.COLLECTION_ENTRY
        // A collection entry never gets a wallet URL, even when the wallet is not open.
        if (wallet != null && !isCollectionEntry && wallet.openState != WalletOpenState.OPEN_SUCCESS) {
            val walletUrl = wallet.signUrl
            if (!walletUrl.isNullOrBlank() && (signUrlType == null || signUrlType == SignUrlType.WALLET)) {
                return DirectPaymentParams(wallet.signUrl, SignUrlType.WALLET)
            }
        }
        if (alipay != null && alipay.openState != ZftOpenState.OPEN_SUCCESS) {
            val alipayUrl = alipay.signUrl
            // A null signUrlType accepts either kind; otherwise only the matching kind can be
            // returned.
            if (!alipayUrl.isNullOrBlank() && (signUrlType == null || signUrlType == SignUrlType.ZFT)) {
                return DirectPaymentParams(alipay.signUrl, SignUrlType.ZFT)
            }
        }
        return null
    }

    fun isRealNameViewVisible(): Boolean {
        // False when the panel was never inflated or the screen binding is null.
        return openInputRealNameViewBinding?.root?.let { it.visibility == View.VISIBLE } == true
    }

    /**
     * True only for a COLLECTION_ENTRY status whose ZFT state is anything other than OPEN_FAILED.
     */
    private fun isCollectionEntryNotFailed(zftOpenState: ZftOpenState): Boolean {
        val statusInfo = viewModel.signStatus
        return statusInfo?.type == SignStatusInfo.Type.COLLECTION_ENTRY && zftOpenState != ZftOpenState.OPEN_FAILED
    }

    /**
     * Shows the toast and shakes the field that failed validation.
     */
    private fun showInputErrorToastForView(editText: View, @StringRes resId: Int) {
        val msg = buffActivity.getString(resId)
        buffActivity.toastShort(msg)
        ViewUtils.shake(editText)
    }

    fun showOpenFailView() {
        val binding = openFailViewBinding ?: return
        // Leaves the real-name form in place while the user is filling it in, rather than
        // replacing it with the fail panel.
        if (isRealNameViewVisible()) {
            return
        }
        hideAll()
        ViewUtils.showBinding(binding)
        val signingData = viewModel.infoData
        binding.stateTitle.text = signingData?.stateTitle.orEmpty()
        binding.alipayAccount.text = signingData?.alipayAccountInfo?.displayAccount.orEmpty()
        binding.stateDesc.text = signingData?.stateDesc.orEmpty()
        // The retry button appears only when isOpenFailed is true; its click opens the real-name
        // input panel.
        ViewUtils.visibleIf(binding.reOpenDirectPayment, signingData?.isOpenFailed == true)
        ViewUtils.onClick(binding.reOpenDirectPayment) {
            showOpenRealNameView()
        }
    }

    /**
     * Fields are refilled from the latest infoLiveData value. When that value is not an OkResult,
     * they start empty and the mobile row is hidden.
     */
    private fun showOpenRealNameView() {
        val directPaymentInfoResponse = viewModel.infoLiveData.value
        val binding = openInputRealNameViewBinding ?: return
        hideAll()
        ViewUtils.showBinding(binding)

        var realName = ""
        var mobile = ""
        var alipayAccount = ""
        var needRealName = false
        if (directPaymentInfoResponse is OkResult) {
            val data = directPaymentInfoResponse.data.data
            realName = data.alipayAccountInfo?.realName.orEmpty()
            mobile = data.alipayAccountInfo?.mobile.orEmpty()
            alipayAccount = data.alipayAccountInfo?.alipayAccount.orEmpty()
            // needRealName mirrors needMobile and controls the mobile row, its clear button and
            // whether a mobile value is sent.
            needRealName = data.alipayAccountInfo?.needMobile == true
        }

        // The mobile field is always cleared, while the account field is prefilled, so the account
        // hint and clear button are set directly here; the watchers only react to later edits.
        binding.mobileEditText.setText("")
        ViewUtils.visibleIf(binding.mobileTitle, needRealName)
        ViewUtils.visibleIf(binding.mobileEditText, needRealName)
        ViewUtils.visibleIf(binding.lineBottomMobile, needRealName)
        binding.realName.text = realName
        binding.mobile.text = mobile
        binding.alipayAccountEditText.setText(alipayAccount)
        // Resets the button from any loading or failed state left by an earlier submit.
        binding.openDirectPayment.reset()

        ViewUtils.visibleIf(binding.alipayAccountHitAutoSize, alipayAccount.isBlank())
        ViewUtils.visibleIf(binding.deleteEditAlipayAccount, !alipayAccount.isBlank())

        ViewUtils.gone(binding.deleteEditMobile)
        // Detaches the previous watchers before creating new ones bound to the current
        // needRealName.
        mobileTextWatcher?.let { binding.mobileEditText.removeTextChangedListener(it) }
        alipayAccountTextWatcher?.let { binding.alipayAccountEditText.removeTextChangedListener(it) }
        mobileTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                ViewUtils.visibleIf(binding.deleteEditMobile, needRealName && s != null && !s.isBlank())
            }
        }.also { binding.mobileEditText.addTextChangedListener(it) }
        alipayAccountTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                ViewUtils.visibleIf(binding.deleteEditAlipayAccount, !(s.isNullOrBlank()))
                ViewUtils.visibleIf(binding.alipayAccountHitAutoSize, s.isNullOrBlank())
            }
        }.also { binding.alipayAccountEditText.addTextChangedListener(it) }
        ViewUtils.onClick(binding.deleteEditMobile) {
            binding.mobileEditText.setText("")
        }
        ViewUtils.onClick(binding.deleteEditAlipayAccount) {
            binding.alipayAccountEditText.setText("")
        }
        // Validates, then binds. Only an SmsCodeEmptyError from the mobile validator blocks the
        // request; other validator results go through. A blank account is rejected next.
        ViewUtils.onClick(binding.openDirectPayment) {
            // Null when the mobile row is hidden, so bindAlipay receives mobile = null.
            val smsCode = if (!needRealName) null else binding.mobileEditText.text.toString()
            if (needRealName && SmsCodeValidator.mobileValidator().invoke(smsCode!!) is SmsCodeEmptyError) {
                showInputErrorToastForView(binding.mobileEditText, SigningStrings.mobileInvalid)
                return@onClick
            }
            val enteredAccount = binding.alipayAccountEditText.text.toString()
            if (enteredAccount.isBlank()) {
                showInputErrorToastForView(binding.alipayAccountEditText, SigningStrings.alipayAccountEmpty)
                return@onClick
            }
            // The button stays loading until showOpenWalletNextStep finishes or fails it, or until
            // the bind result is not OK.
            binding.openDirectPayment.showLoading()
            viewModel.bindAlipay(enteredAccount, mobile = smsCode).onEach {
                if (it is OkResult) {
                    // Marks the bind as done, so a later pending state in bindData shows the fail
                    // panel instead of the signing views.
                    realNameBound = true
                    ViewUtils.hideKeyboard(binding.alipayAccountEditText)
                    showOpenWalletNextStep(binding.openDirectPayment)
                } else {
                    binding.openDirectPayment.failLoading()
                    buffActivity.showErrorToast(it)
                }
            }.launchIn(lifecycleScope)
        }
        // Runs each time the panel is shown, after the listeners are attached.
        viewModel.onRealNameInputShown()
    }

    /**
     * Shows the bound account and the collection settings link. The change-account button and its
     * divider appear only when canChangeAlipayAccount is true.
     */
    fun showOpenSucView() {
        val binding = openSuccessViewBinding ?: return
        hideAll()
        ViewUtils.showBinding(binding)
        val signingData = viewModel.infoData
        binding.alipayAccount.text = signingData?.alipayAccountInfo?.displayAccount.orEmpty()
        binding.bindStateLabel.text = "当前绑定"
        ViewUtils.onClick(binding.collectionSettings) {
            PreferencesNavigator.startCollectionSettings(ViewUtils.asActivityLaunchable(binding.root.context))
        }

        if (viewModel.infoData?.canChangeAlipayAccount == true) {
            ViewUtils.visible(binding.changeAlipayAccount)
            ViewUtils.onClick(binding.changeAlipayAccount) {
                val viewModelSigningData = viewModel.infoData
                val changeTip = viewModelSigningData?.changeAccountTip
                // A non-blank changeAccountTip is shown instead of the confirmation dialog, so
                // unbinding is not offered in that case.
                if (!changeTip.isNullOrBlank()) {
                    ViewUtils.showTip(binding.root, changeTip)
                } else {
                    DialogBuilderHelper.builder(binding.changeAlipayAccount.context)
                        .setMessage(SigningStrings.changeAccountConfirm)
                        .setPositiveButton(SigningStrings.confirm) { _, _ ->
                            // 解除当前绑定，成功后关闭页面
                            lifecycleScope.launch {
                                // The first callback toasts the failure message; the second toasts
                                // success and finishes the activity.
                                viewModel.unbindAlipay({
                                    buffActivity.toastShort(it.message)
                                }, {
                                    buffActivity.toastShort(buffActivity.getString(SigningStrings.unbindSuccess))
                                    buffActivity.finish()
                                })
                            }
                        }.setNegativeButton(SigningStrings.cancel) { _, _ ->
                        }.show()
                }
            }
            ViewUtils.visible(binding.divider)
        } else {
            ViewUtils.gone(binding.changeAlipayAccount)
            ViewUtils.gone(binding.divider)
        }
    }

    /**
     * On load failure, toasts the error and fails the button. On success, it finishes the button
     * animation, launches the resolved sign URL, then picks the next step from the fresh data.
     */
    private fun showOpenWalletNextStep(button: ProgressButton) {
        viewModel.loadInfo({
            ContextExtKt.findBuffActivity(button.context)?.showErrorToast(it)
            button.failLoading()
        }, {
            CoroutineLauncher.launch(lifecycleScope) {
                // Gives the button 600 ms to finish its loading animation before the URL launch.
                button.finishLoading(600L)
                val params = resolvePaymentParams(it.data)
                launchBindUrl(params?.url, params?.signType, LaunchAlipayOption.LAUNCH_ALIPAY_SIGN_OPEN_CLICK)
                // A collection entry not in OPEN_FAILED closes the screen. Otherwise it waits 600
                // ms and re-renders via bindData.
                when (isCollectionEntryNotFailed(it.data.zftSignInfo.openState)) {
                    true -> buffActivity.finish()
                    false -> {
                        delay(600L)
                        hideAll()
                        bindData(it.data)
                    }
                }
            }
        })
    }

    /**
     * Order matters: real-name input wins over every other flag, then fail (including pending
     * after a bind in this holder), then success.
     */
    fun bindData(data: DirectPaymentInfoResponse.Data) {
        when {
            data.needInputRealName -> showOpenRealNameView()
            data.isOpenFailed || (realNameBound && data.isOpenPending) -> showOpenFailView()
            data.isOpenSuccess -> showOpenSucView()
            else -> {
                // A collection entry not in OPEN_FAILED returns here without showing the signing
                // views; any other case falls through to bindSigningViews.
                if (isCollectionEntryNotFailed(data.zftSignInfo.openState)) {
                    CoreSingleton
                    return
                }
                bindSigningViews()
            }
        }
    }
}

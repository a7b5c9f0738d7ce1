/*
 * Runs the Alipay signing flow for direct payment. It renders two signing rows (settlement opening
 * and wallet binding), chooses which prompt dialog to show, opens the sign URL in an external app,
 * and continues the flow once the user comes back. Row clicks and the prompt dialogs all go
 * through launchBindUrl, which records the entry and sign type. The host then calls
 * markResumeNeeded and afterwards resumePendingSign; that runs startSign, which refreshes the data
 * and calls showOpenPrompt again. pendingDialogCount is shared by every dialog here, and
 * showOpenPrompt shows nothing while it is above zero. zftLaunched and zftDialogDismissed decide
 * whether the ZFT prompt is shown or replaced by the "already signed?" question.
 */
package directpayment.signing

import android.content.Intent
import android.net.Uri
import android.view.ViewStub

import com.netease.buff.core.BuffActivity
import com.netease.buff.core.CoreSingleton
import com.netease.buff.databinding.DirectPaymentStateDetailLayoutWaitingSignBinding
import com.netease.buff.directPayment.response.DirectPaymentInfoResponse
import com.netease.buff.widget.view.BuffLoadingView

import ui.dialog.DialogBuilderHelper

import extensions.hideBinding
import util.hideView
import extensions.parseColorOrNull
import extensions.resolveColor
import extensions.setClickListener
import extensions.showBinding
import util.showView
import delegates.viewBinding

import directpayment.viewholder.LaunchAlipayOption

import directpayment.model.SignUrlType

import resources.SigningColors
import resources.SigningStrings

import app.listing.router.SignStatusInfo

import directpayment.model.WalletOpenState
import directpayment.model.ZftOpenState

import viewmodel.SigningViewModel

import java.util.concurrent.atomic.AtomicInteger

/**
 * 签约流程基类：负责签约状态展示、签约提示弹窗、跳转支付宝签约以及从签约页返回后的流程恢复。
 *
 * @property buffActivity  宿主 Activity
 * @property viewModel     签约数据 ViewModel
 * @param openWaitingSignViewStub 签约状态 ViewStub
 * @property bindLoading  加载指示
 */
abstract class BaseSignFlowHandler(
    private val buffActivity: BuffActivity,
    private val viewModel: SigningViewModel,
    openWaitingSignViewStub: ViewStub?,
    private val bindLoading: BuffLoadingView?
) : LifecycleScopedResources(buffActivity) {

    // ── 签约相关共享状态 ──

    /** 待恢复的签约入口标识（用于从支付宝返回后继续签约流程） */
    private var pendingLaunchOption: LaunchAlipayOption? = null
    /** 待恢复的签约类型（ZFT / WALLET） */
    private var pendingSignUrlType: SignUrlType? = null
    /** 标记是否需要恢复签约流程 */
    private var resumeAfterReturn = false
    /** 是否已跳转过支付宝签约 */
    private var zftLaunched = false
    /** 支付宝签约提示弹窗是否已被关闭 */
    private var zftDialogDismissed = false
    /** 正在展示的弹窗数量（用于控制弹窗唯一性） */
    private val pendingDialogCount = AtomicInteger(0)

    // ── 签约状态展示 ──

    /**
     * 签约状态展示区的布局绑定，由 `openWaitingSignViewStub` 懒加载，加载后先隐藏。包含：
     * - openTip：提示文本
     * - zftRow：开通结算行（标题 + 内容 + 状态）
     * - walletRow：绑定支付宝行
     */
    private val signingBindingView by viewBinding {
        // A null stub leaves the binding null, so bindSigningViews then does nothing at all.
        openWaitingSignViewStub?.inflate()?.let {
            DirectPaymentStateDetailLayoutWaitingSignBinding.bind(it).apply {
                // Kept hidden until bindSigningViews has confirmed that viewModel.data is present.
                hideBinding(this)
                // Registered in the inherited disposables so its cleanup follows the scope managed
                // by LifecycleScopedResources.
                disposables.add(this)
            }
        }
    }

    /**
     * 绑定签约状态展示视图，设置文字和点击事件。
     *
     * ### 逻辑流程
     * 1. 布局未加载或 [viewModel].data 为空 → 直接 return。
     * 2. 渲染 zftRow（开通结算行）+ 绑定点击：
     *    - OPEN_IN_REVIEW → 提示预计 5 分钟内审核完成
     *    - OPEN_SUCCESS → 不做处理
     *    - 其他 → 有签约链接则跳转，否则提示
     * 3. 若 statusInfo.kind == COLLECTION_ENTRY → 显示 openTip，隐藏 walletRow。
     * 4. 否则渲染 walletRow（绑定支付宝行）并隐藏 openTip。
     */
    fun bindSigningViews() {
        signingBindingView?.apply {
            // cancelAll runs before the data check, so it runs even when the method then returns
            // early on null data.
            cancelAll()
            // On null data the section stays hidden, as it was left at inflation.
            val data = this@BaseSignFlowHandler.viewModel.data ?: return
            showBinding(this)
            // Fallback text color for both rows, used whenever colorHex does not parse.
            val themeColor = resolveColor(root.context, SigningColors.defaultColor)

            zftRow.root.apply {
                data.let {
                    zftRow.titleView.text = "开通结算"
                    zftRow.valueView.text = it.zftSignInfo.primaryText
                    zftRow.statusView.text = it.zftSignInfo.detail
                    // A missing or malformed colorHex makes parseColorOrNull return null, and the
                    // theme color is used instead.
                    zftRow.statusView.setTextColor(parseColorOrNull(it.zftSignInfo.colorHex)
                            ?: themeColor)
                    // The listener captures `it`, the data as it was at bind time, so
                    // bindSigningViews must run again after data changes or clicks act on the old
                    // state.
                    setClickListener {
                        if (it.zftSignInfo.openState == ZftOpenState.OPEN_IN_REVIEW) {
                            buffActivity.toastLong("预计5分钟内审核完成")
                        } else if (it.zftSignInfo.openState == ZftOpenState.OPEN_SUCCESS) {
                            // 已开通：不做处理
                        } else {
                            // 有签约链接则跳转签约，否则提示原因
                            val signUrl = it.zftSignInfo.launchUrl
                            // A null or blank launch URL falls through to the toast branch, so
                            // nothing is launched.
                            if (signUrl != null && !signUrl.isBlank()) {
                                // The ZFT type sets zftLaunched in launchBindUrl, and the
                                // ZFT_CLICK entry later makes handleSignPrompt treat the user as
                                // having tried to sign.
                                launchBindUrl(it.zftSignInfo.launchUrl, SignUrlType.ZFT, LaunchAlipayOption.LAUNCH_ALIPAY_SIGN_ITEM_ZFT_CLICK)
                            } else {
                                // With no toastMessage an empty string is toasted.
                                buffActivity.toastLong(it.zftSignInfo.toastMessage ?: "")
                            }
                        }
                    }
                }
                showBinding(zftRow)
            }

            // statusInfo only decides whether the wallet row or the tip is shown; the ZFT row is
            // shown in both cases.
            val statusInfo = this@BaseSignFlowHandler.viewModel.statusInfo
            val shouldShowPaymentCode =
                statusInfo?.type == SignStatusInfo.Type.COLLECTION_ENTRY
            // For example, a COLLECTION_ENTRY status shows openTip and hides walletRow, so the
            // wallet cannot be bound from this section.
            if (shouldShowPaymentCode) {
                // 收款入口：显示提示文本，隐藏绑定支付宝行
                openTip.showView()
                hideBinding(walletRow)
            } else {
                walletRow.apply {
                    root.apply {
                        walletRow.titleView.text = "绑定支付宝"
                        data.let {
                            walletRow.valueView.text = it.walletSignInfo.primaryText
                            walletRow.statusView.text = it.walletSignInfo.detail
                            walletRow.statusView.setTextColor(parseColorOrNull(it.walletSignInfo.colorHex)
                                    ?: themeColor)
                            setClickListener {
                                // Unlike the ZFT row there is no in-review case here: any state
                                // other than OPEN_SUCCESS, OPEN_FAILED included, goes through the
                                // URL-or-toast path.
                                if (it.walletSignInfo.openState == WalletOpenState.OPEN_SUCCESS) {
                                    // 已绑定：不做处理
                                } else {
                                    // 有签约链接则跳转绑定，否则提示原因
                                    val signUrl = it.walletSignInfo.launchUrl
                                    if (signUrl != null && !signUrl.isBlank()) {
                                        launchBindUrl(it.walletSignInfo.launchUrl, SignUrlType.WALLET, LaunchAlipayOption.LAUNCH_ALIPAY_SIGN_ITEM_WALLET_CLICK)
                                    } else {
                                        buffActivity.toastLong(it.walletSignInfo.toastMessage ?: "")
                                    }
                                }
                            }
                        }
                    }
                    // Shows walletRow itself; openTip is hidden right after so only one of the two
                    // is visible.
                    showBinding(this)
                }
                openTip.hideView()
            }
        }
    }

    // ── 弹窗处理 ──

    /**
     * 处理支付宝签约提示：已跳转过签约或已关闭过提示时，询问是否已完成签约；否则展示签约提示。
     *
     * @param checkConfirmSignedPrompt 是否需要检查确认状态
     * @param zftSignInfo 支付宝签约信息
     * @param launchAlipaySignOptionType 签约入口
     */
    private fun handleSignPrompt(checkConfirmSignedPrompt: Boolean,
                                 zftSignInfo: DirectPaymentInfoResponse.ZFTSignInfo,
                                 launchAlipaySignOptionType: LaunchAlipayOption) {
        // hasPaid is always true for the ZFT_CLICK entry, so for row clicks only the flag and the
        // open state matter.
        val hasPaid = zftDialogDismissed || zftLaunched || launchAlipaySignOptionType == LaunchAlipayOption.LAUNCH_ALIPAY_SIGN_ITEM_ZFT_CLICK
        // Example: on create with both flags false, showZftPrompt runs; after a ZFT launch with
        // state not NO_OPEN, the confirm dialog runs instead. A NO_OPEN state always gets
        // showZftPrompt.
        if (checkConfirmSignedPrompt
                && hasPaid
                && zftSignInfo.openState != ZftOpenState.NO_OPEN) {
            showZftSignDialog(zftSignInfo, launchAlipaySignOptionType)
        } else {
            showZftPrompt(zftSignInfo, launchAlipaySignOptionType)
        }
    }

    /** 询问是否已完成支付宝签约：“去签约”跳转签约链接，“我已签约”刷新签约信息。 */
    private fun showZftSignDialog(zftSignInfo: DirectPaymentInfoResponse.ZFTSignInfo, launchOption: LaunchAlipayOption) {
        val message = "是否已完成支付宝签约"
        val title = "提示"
        // Incremented before showing and decremented in the dismiss listener; the dialog is not
        // cancelable, so it closes only through its buttons and the count stays balanced.
        pendingDialogCount.incrementAndGet()
        DialogBuilderHelper.builder(buffActivity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setOnDismissListener { pendingDialogCount.decrementAndGet() }
                .setPositiveButton("去签约") { _, _ -> launchBindUrl(zftSignInfo.launchUrl, SignUrlType.ZFT, launchOption) }
                .setNegativeButton("我已签约") { _, _ ->
                    val signUrl = zftSignInfo.signUrl
                    if (signUrl != null && !signUrl.isBlank()) {
                        bindLoading?.startLoading()
                        // The first callback passes null to onSignInfoRefreshed, which treats it
                        // like any state that is not OPEN_SUCCESS and shows the wait dialog.
                        viewModel.fetchSignInfo(signUrl, {
                            onSignInfoRefreshed(null)
                            bindLoading?.stopLoading()
                        }, { response ->
                            onSignInfoRefreshed(response)
                            bindLoading?.stopLoading()
                        })
                    }
                }
                .show()
    }

    /** 从签约页返回后刷新签约结果，完成后重新检查需要弹出的提示。 */
    private fun startSign(launchOption: LaunchAlipayOption, signUrlType: SignUrlType?) {
        CoreSingleton
        bindLoading?.startLoading()
        // Loading is stopped in both callbacks, so the indicator never stays on whichever one
        // fires.
        viewModel.refresh()
        viewModel.startSign(signUrlType,
                {
                    viewModel.dismissLoading()
                    bindLoading?.stopLoading()
                    // Uses the entry recorded at launch and the default check flag, so a return
                    // from a ZFT click goes through handleSignPrompt with hasPaid true.
                    showOpenPrompt(launchOption)
                    // 从钱包签约返回时，继续处理待完成的钱包签约
                    if (signUrlType == SignUrlType.WALLET) {
                        // Only a return from a wallet launch continues with requestBindUrl; ZFT
                        // returns stop at the prompt check.
                        requestBindUrlIfPending()
                    }
                },
                {
                    viewModel.dismissLoading()
                    bindLoading?.stopLoading()
                })
    }

    /**
     * 若钱包签约尚未成功或失败且存在签约链接，调用 requestBindUrl。
     */
    private fun requestBindUrlIfPending() {
        // Each guard returns quietly: no data, no or blank signUrl, or a wallet state already
        // final (success or failure).
        val data = viewModel.data ?: return
        val signUrl = data.walletSignInfo.signUrl ?: return
        if (signUrl.isBlank()) return
        if (data.walletSignInfo.openState == WalletOpenState.OPEN_SUCCESS) return
        if (data.walletSignInfo.openState == WalletOpenState.OPEN_FAILED) return
        viewModel.requestBindUrl(signUrl)
        CoreSingleton
    }

    /**
     * 跳转签约 URL。
     *
     * ### 逻辑流程
     * 1. url 为空 → 不跳转，返回 false。
     * 2. 构建 ACTION_VIEW Intent，检查 resolveActivity，无可处理的应用时 toast 提示并返回 false。
     * 3. 若为 ZFT 签约（signUrlType == ZFT）：标记 [zftLaunched] = true。
     * 4. 启动 Activity 跳转，通知 [viewModel.markLaunched]。
     * 5. 记录 [pendingLaunchOption] 和 [pendingSignUrlType]（用于从支付宝返回后恢复流程）。
     *
     * @return 是否成功跳转了签约流程
     */
    fun launchBindUrl(bindUrl: String?, signUrlType: SignUrlType?, launchAlipaySignOptionType: LaunchAlipayOption): Boolean {
        // A null or blank URL returns false and records no pending state.
        var signing = false
        if (bindUrl != null && !bindUrl.isBlank()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(bindUrl))
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // With no app able to open the URL, the user gets a toast and no flag or pending value
            // changes.
            if (intent.resolveActivity(buffActivity.packageManager) == null) {
                buffActivity.toastLong(buffActivity.getString(SigningStrings.noBrowserToast))
                return false
            }
            signing = true
            // Only ZFT launches set zftLaunched; wallet launches leave the ZFT question dialog
            // unaffected.
            if (signUrlType == SignUrlType.ZFT) {
                zftLaunched = true
            }
            CoreSingleton
            buffActivity.startActivity(intent)
            viewModel.markLaunched()
            // Recorded after startActivity; a later launch overwrites these, so only the most
            // recent entry is resumed.
            pendingLaunchOption = launchAlipaySignOptionType
            pendingSignUrlType = signUrlType
        }
        return signing
    }

    /**
     * 从签约页返回后恢复流程：根据 pendingLaunchOption / pendingSignUrlType 刷新签约状态并继续弹窗检查。
     * 仅在 [markResumeNeeded] 标记后执行。
     */
    fun resumePendingSign() {
        val launchOption = pendingLaunchOption
        // Needs both markResumeNeeded and a recorded launch; a second call does nothing until the
        // next launch and mark, because all three fields are cleared.
        if (resumeAfterReturn && launchOption != null) {
            startSign(launchOption, pendingSignUrlType)
            pendingLaunchOption = null
            pendingSignUrlType = null
            resumeAfterReturn = false
        }
    }

    /** 若已跳转过签约页，标记需要恢复签约流程。 */
    fun markResumeNeeded() {
        // With no recorded launch this is a no-op, so resumePendingSign will not run startSign
        // either.
        if (pendingLaunchOption != null) {
            resumeAfterReturn = true
        }
    }

    /** 钱包签约弹窗：展示提示文本，确认后跳转签约链接。 */
    private fun showWalletPrompt(walletSignInfo: DirectPaymentInfoResponse.WalletSignInfo, launchOption: LaunchAlipayOption) {
        // A missing or blank message, or a final state, returns before the counter is touched, so
        // no count is left behind.
        val message = walletSignInfo.message ?: return
        if (walletSignInfo.openState == WalletOpenState.OPEN_SUCCESS) return
        if (walletSignInfo.openState == WalletOpenState.OPEN_FAILED) return
        if (message.isBlank()) return
        pendingDialogCount.incrementAndGet()
        DialogBuilderHelper.builder(buffActivity)
                .setTitle(SigningStrings.title)
                .setMessage(message)
                .setCancelable(false)
                .setOnDismissListener { pendingDialogCount.decrementAndGet() }
                .setPositiveButton(SigningStrings.confirmText) { _, _ -> launchBindUrl(walletSignInfo.launchUrl, SignUrlType.WALLET, launchOption) }
                .setNegativeButton(SigningStrings.cancelText) { _, _ ->
                }
                .show()
    }

    /** 支付宝签约弹窗：展示提示文本，确认后跳转签约链接；关闭时标记 [zftDialogDismissed]。 */
    private fun showZftPrompt(zftSignInfo: DirectPaymentInfoResponse.ZFTSignInfo, launchOption: LaunchAlipayOption) {
        val message = zftSignInfo.message ?: return
        if (zftSignInfo.openState == ZftOpenState.OPEN_SUCCESS) return
        if (zftSignInfo.openState == ZftOpenState.OPEN_FAILED) return
        if (message.isBlank()) return
        pendingDialogCount.incrementAndGet()
        DialogBuilderHelper.builder(buffActivity)
                .setTitle(SigningStrings.title)
                .setMessage(message)
                .setCancelable(false)
                .setOnDismissListener {
                    // Set on any close, confirm or cancel, so the next handleSignPrompt with the
                    // check flag and a state other than NO_OPEN asks the confirm question instead.
                    zftDialogDismissed = true
                    pendingDialogCount.decrementAndGet()
                }
                .setPositiveButton(SigningStrings.confirmText) { _, _ -> launchBindUrl(zftSignInfo.launchUrl, SignUrlType.ZFT, launchOption) }
                .setNegativeButton(SigningStrings.cancelText) { _, _ ->
                }
                .show()
    }

    /**
     * 根据当前签约状态决定弹出哪种提示。
     * 已关闭或已有弹窗时不处理；点击入口优先；页面创建时按 statusInfo 指定的类型处理；
     * 否则钱包未完成→钱包签约，支付宝未完成→支付宝签约。
     *
     * @param launchAlipaySignOptionType 签约入口
     * @param checkConfirmSignedPrompt 是否需要检查确认状态
     */
    fun showOpenPrompt(launchAlipaySignOptionType: LaunchAlipayOption, checkConfirmSignedPrompt: Boolean = true) {
        val data = viewModel.data
        val zftSignInfo = data?.zftSignInfo
        val walletSignInfo = data?.walletSignInfo
        // A null info also counts as not open, because null never equals the final states; the
        // branches below check for non-null separately.
        val zftNotOpen =
                !(zftSignInfo?.openState == ZftOpenState.OPEN_SUCCESS || zftSignInfo?.openState == ZftOpenState.OPEN_FAILED)
        val walletNotOpen =
                !(walletSignInfo?.openState == WalletOpenState.OPEN_SUCCESS || walletSignInfo?.openState == WalletOpenState.OPEN_FAILED)
        // A closed record suppresses every prompt, even one from a click.
        if (data != null && data.isClosed) return
        // Any counted dialog still open blocks a new prompt, so prompts never stack.
        if (pendingDialogCount.get() > 0) {
            CoreSingleton
            return
        }
        // Click entries take priority over statusInfo, whatever the type named there.
        if (walletSignInfo != null && launchAlipaySignOptionType == LaunchAlipayOption.LAUNCH_ALIPAY_SIGN_ITEM_WALLET_CLICK) {
            showWalletPrompt(walletSignInfo, launchAlipaySignOptionType)
        } else if (zftSignInfo != null && launchAlipaySignOptionType == LaunchAlipayOption.LAUNCH_ALIPAY_SIGN_ITEM_ZFT_CLICK) {
            handleSignPrompt(checkConfirmSignedPrompt, zftSignInfo, launchAlipaySignOptionType)
        } else {
            val statusInfo = viewModel.statusInfo
            val signUrlType = statusInfo?.signUrlType
            // A blank status URL counts as absent, which disables the two on-create branches.
            val signUrl = statusInfo?.url?.takeIf { it.isNotBlank() }
            // On create, the type named by statusInfo is tried first, provided it has a URL and is
            // not final.
            if (walletSignInfo != null && signUrlType == SignUrlType.WALLET && signUrl != null
                    && launchAlipaySignOptionType == LaunchAlipayOption.LAUNCH_ALIPAY_SIGN_WHEN_ON_CREATED
                    && walletNotOpen) {
                showWalletPrompt(walletSignInfo, launchAlipaySignOptionType)
            } else if (zftSignInfo != null && signUrlType == SignUrlType.ZFT && signUrl != null
                    && launchAlipaySignOptionType == LaunchAlipayOption.LAUNCH_ALIPAY_SIGN_WHEN_ON_CREATED
                    && zftNotOpen) {
                handleSignPrompt(checkConfirmSignedPrompt, zftSignInfo, launchAlipaySignOptionType)
            } else if (walletSignInfo != null && walletNotOpen) {
                showWalletPrompt(walletSignInfo, launchAlipaySignOptionType)
            } else if (zftSignInfo != null && zftNotOpen) {
                handleSignPrompt(checkConfirmSignedPrompt, zftSignInfo, launchAlipaySignOptionType)
            }
        }
    }

    /**
     * 签约信息刷新回调（点击"我已签约"按钮后调用，请求失败时 [response] 为 null）。
     *
     * - 支付宝签约状态为 OPEN_SUCCESS → 通知 [viewModel.notifyOpenSuccess]。
     * - 其他情况 → 弹窗提示"签约审核需要约5分钟，请耐心等待"，确认后关闭页面。
     */
    private fun onSignInfoRefreshed(response: DirectPaymentInfoResponse?) {
        // A null response or missing info gives a null state, which takes the wait branch.
        val openState = response?.data?.zftSignInfo?.openState
        if (openState == ZftOpenState.OPEN_SUCCESS) {
            viewModel.notifyOpenSuccess()
        } else {
            pendingDialogCount.incrementAndGet()
            DialogBuilderHelper.builder(buffActivity)
                    .setCancelable(false)
                    .setTitle("提示")
                    .setMessage("签约审核需要约5分钟，请耐心等待")
                    .setOnDismissListener { pendingDialogCount.decrementAndGet() }
                    .setPositiveButton("确认") { _, _ -> buffActivity.finish() }
                    .show()
        }
    }
}

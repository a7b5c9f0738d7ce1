/*
 * Runs one payment through the external channel chosen at construction (WeChat, Alipay, Alipay ZFT
 * or NetEase Pay), then checks the order's state with the server and ends in a follow-up dialog,
 * onPaid or onFailed. payByMethod picks a start function; each start function fetches channel
 * parameters through PayInfo, hands them to the channel SDK and then calls resumePayment.
 * resumePayment polls the payment state for about three seconds, shows a wait dialog only if the
 * polling is slow, and maps the final state and the current page to a dialog whose buttons can pay
 * again, query again or give up. The dialogs list is shared state: each resumePayment first
 * dismisses everything an earlier call left open. WeChat differs from the other channels: it
 * stores pendingWeChatInfo and waits for a headless fragment to report that the app has resumed
 * before it queries the state.
 */
package pay.internal

import android.content.DialogInterface
import android.os.SystemClock
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.PayInfo
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.endpoints.OkResult
import app.pay.PayScene as PayPage
import pay.internal.ExternalPayMethod as PayMethod
import app.pay.PayUtils
import extensions.show
import com.netease.buff.R
import app.tradeview.LoadingDialog as JaltaVikDialog
import app.trade.state.SplitPayInfo
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper
import app.userCenter.request.PayCallbackRequest
import coroutine.AppCoroutineScope as AppScope
import kotlinx.coroutines.async
import extensions.exhaustive
import app.util.launchOnIO
import extensions.launchOnUI
import prompt.dialog.PromptDialog
import bankcard.binding.BindCardServiceHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

/**
 * onPaid and onFailed are the two outcomes reported to the caller. freePay only changes the Alipay
 * ZFT flow, where it shows a wait dialog before the server call.
 */
internal class ExternalPayHelper(private val method: PayMethod,
                                 private val activity: BuffActivity,
                                 private val page: PayPage,
                                 private val onFailed: () -> Unit,
                                 private val onPaid: (payInfo: PayInfo) -> Unit,
                                 private val freePay: Boolean = false) {

    companion object {
        /**
         * Fragment tag for the WeChat resume fragment. Before a new fragment is added, any
         * fragment already under this tag is removed, so at most one resume callback is attached.
         */
        private const val DIALOG_TAG = "PIN3Fo0ALVKnRJ1GZCiHmQk6yvEl5S47"
    }

    /**
     * Dialogs opened by resumePayment that are still showing. Each dialog's dismiss listener
     * removes it again, and the next resumePayment dismisses and clears whatever is left.
     */
    private val dialogs = mutableListOf<DialogInterface>()

    /**
     * Non-cancelable follow-up dialog for split payments. It can pay again with the same split
     * info, query the state again, or open the purchase history through the split contract. It
     * returns the underlying alertDialog so the caller can track it in dialogs.
     */
    private fun createPromptDialog(gameId: String, payInfo: PayInfo, splitPayInfo: SplitPayInfo, dismissListener: DialogInterface.OnDismissListener?) =
        DialogBuilderHelper.create(activity)
            .setMessage(R.string.jaltaVik_waitForPayConfirm_message)
            .setPositiveButton(R.string.jaltaVik_waitForPayConfirm_payAgain) { _, _ ->
                payByMethod(gameId, payInfo, splitPayInfo)
            }.setNegativeButton(R.string.jaltaVik_waitForPayConfirm_queryStatusAgain) { _, _ ->
                resumePayment(gameId, payInfo, splitPayInfo)
            }.setNeutralButton(R.string.jaltaVik_waitForPayConfirm_checkBuyHistory) { _, _ ->
                splitPayInfo.contract.openHistory()
            }.setOnDismissListener(dismissListener)
            .setCancelable(false)
            .show().alertDialog

    /**
     * Forwarding splitPayInfo keeps it through the whole flow, so the dialogs shown after polling
     * can offer the split-specific choices.
     */
    fun payByMethod(gameId: String, payInfo: PayInfo, splitPayInfo: SplitPayInfo? = null) {
        when (method) {
            PayMethod.WE_CHAT -> startWeChatPay(gameId, payInfo, splitPayInfo)
            PayMethod.ALIPAY -> startAlipay(gameId, payInfo, splitPayInfo)
            PayMethod.NETEASE_PAY -> startNeteasePay(gameId, payInfo, splitPayInfo)
            PayMethod.ALIPAY_ZFT -> startAlipayZFT(gameId, payInfo, splitPayInfo)
        }
    }

    private fun resumePayment(gameId: String, payInfo: PayInfo, splitPayInfo: SplitPayInfo? = null): Job = activity.launchOnUI {
        // Clearing earlier dialogs first keeps repeated "query again" taps from stacking dialogs
        // on top of each other.
        dialogs.forEach { it.dismiss() }
        dialogs.clear()

        // Shared by every dialog this call creates, so dialogs keeps only the ones still on
        // screen.
        val onAllDialogsDismissed = DialogInterface.OnDismissListener { dialogs.remove(it) }

        // Polling worker. It returns the last successful query result, which can still be PAYING
        // if time ran out, or null if no query succeeded.
        val info = activity.async {
            // check until
            // 1. status != PAYING
            // 2. time > 3s
            var payInfoResult: PayInfo.StateResult? = null
            // Deadline three seconds after the start. If each query returned instantly, checks
            // would run at about 0, 300, 600 … 3000 ms, eleven in all, because the loop also runs
            // when the time equals the deadline.
            val until = SystemClock.elapsedRealtime() + 3000

            var again = true
            while (again && SystemClock.elapsedRealtime() <= until) {
                val payResult = payInfo.paymentStateQuery()
                // A failed query leaves payInfoResult and again unchanged, so the loop waits and
                // tries again until the deadline.
                if (payResult.isSuccess) {
                    payInfoResult = payResult.getOrThrow()
                    val status = payInfoResult.state

                    // Every state other than PAYING is treated as settled and ends the polling.
                    if (when (status) {
                            PayInfo.PaymentState.PAID, PayInfo.PaymentState.EXPIRED,
                            PayInfo.PaymentState.PAYING_CONFIRMATION, PayInfo.PaymentState.FAILED,
                            PayInfo.PaymentState.UNKOWNN, PayInfo.PaymentState.REFUNDING_OR_REFUND_SUCCESS -> true
                            PayInfo.PaymentState.PAYING -> false
                        }
                    ) {
                        again = false
                    }
                }

                // The delay runs only when another round follows, so a settled state returns at
                // once.
                if (again) {
                    DelayHelper.delay(300)
                }
            }

            return@async payInfoResult
        }

        // Ref holder so the delayed launch block and this coroutine work on the same dialog
        // reference.
        val deferredDialog = Ref.ObjectRef<JaltaVikDialog?>()
        var dialogCancelled = false

        // The wait dialog appears only when polling takes more than 700 ms, so a quick answer does
        // not flash a dialog. dialogCancelled, set after the await, stops the dialog from being
        // shown if polling has already finished.
        activity.launchOnUIDelayed(700) {
            if (!dialogCancelled) {
                deferredDialog.element = JaltaVikDialog(activity)
                deferredDialog.element!!.setTitle(activity.getString(R.string.jaltaVik_pleaseWait))
                deferredDialog.element!!.show()
                dialogs.add(deferredDialog.element!!)
            }
        }

        // Suspends on the UI coroutine until polling finishes; the wait dialog, if shown, is then
        // dismissed and untracked.
        val status: PayInfo.StateResult? = info.await()
        dialogCancelled = true
        deferredDialog.element?.let {
            it.dismiss()
            dialogs.remove(it)
        }

        // Follow-up actions use the server's newest PayInfo when a query succeeded, otherwise the
        // PayInfo passed in.
        val latestPayInfo = status?.payInfo ?: payInfo

        // A null state (no query succeeded) is handled the same way as a payment still in
        // progress.
        when (status?.state) {
            null, PayInfo.PaymentState.PAYING -> {
                // Split payments always get the shared prompt dialog, whatever the method or page.
                if (splitPayInfo != null) {
                    dialogs.add(createPromptDialog(gameId, latestPayInfo, splitPayInfo, onAllDialogsDismissed))
                } else {
                    // The message depends on method and page. For example, WE_CHAT on BUY_HISTORY
                    // uses the weChat_buy string, and ALIPAY_ZFT shares the ALIPAY choices.
                    val messageId = when (method) {
                        PayMethod.WE_CHAT -> {
                            when (page) {
                                PayPage.BARGAIN_CREATION, PayPage.BARGAIN_HISTORY -> R.string.jaltaVik_waitForPayConfirm_weChat_bargain
                                PayPage.BUY_ITEM, PayPage.BUY_HISTORY -> R.string.jaltaVik_waitForPayConfirm_weChat_buy
                                PayPage.AUCTION_LISTING, PayPage.AUCTION_BID_PRICE,
                                PayPage.BUY_ORDER_CREATION, PayPage.BUY_ORDER_HISTORY -> R.string.jaltaVik_waitForPayConfirm_weChat_auction
                                PayPage.BATCH_BUY -> R.string.jaltaVik_waitForPayConfirm_batch
                                PayPage.RENT_HISTORY, PayPage.RENT_RENEW, PayPage.RENT_IN -> R.string.jaltaVik_waitForPayConfirm_weChat_rent
                            }
                        }
                        PayMethod.NETEASE_PAY -> {
                            when (page) {
                                PayPage.BARGAIN_CREATION, PayPage.BARGAIN_HISTORY -> R.string.jaltaVik_waitForPayConfirm_neteasePay_bargain
                                PayPage.BUY_ITEM, PayPage.BUY_HISTORY -> R.string.jaltaVik_waitForPayConfirm_neteasePay_buy
                                PayPage.AUCTION_LISTING, PayPage.AUCTION_BID_PRICE -> R.string.jaltaVik_waitForPayConfirm_neteasePay_auction
                                PayPage.BUY_ORDER_CREATION, PayPage.BUY_ORDER_HISTORY -> R.string.jaltaVik_waitForPayConfirm_neteasePay_buyOrder
                                PayPage.BATCH_BUY -> R.string.jaltaVik_waitForPayConfirm_batch
                                PayPage.RENT_HISTORY, PayPage.RENT_RENEW, PayPage.RENT_IN -> R.string.jaltaVik_waitForPayConfirm_weChat_rent
                            }
                        }
                        PayMethod.ALIPAY, PayMethod.ALIPAY_ZFT -> {
                            when (page) {
                                PayPage.BARGAIN_CREATION, PayPage.BARGAIN_HISTORY -> R.string.jaltaVik_waitForPayConfirm_alipay_bargain
                                PayPage.BUY_ITEM, PayPage.BUY_HISTORY -> R.string.jaltaVik_waitForPayConfirm_alipay_buy
                                PayPage.AUCTION_LISTING, PayPage.AUCTION_BID_PRICE -> R.string.jaltaVik_waitForPayConfirm_neteasePay_auction
                                PayPage.BUY_ORDER_CREATION, PayPage.BUY_ORDER_HISTORY -> R.string.jaltaVik_waitForPayConfirm_alipay_buy
                                PayPage.BATCH_BUY -> R.string.jaltaVik_waitForPayConfirm_alipay_buy
                                PayPage.RENT_HISTORY, PayPage.RENT_RENEW, PayPage.RENT_IN -> R.string.jaltaVik_waitForPayConfirm_weChat_rent
                            }
                        }
                    }

                    // Here "pay again" and "query again" restart the same method without split
                    // info, because this branch runs only when splitPayInfo is null.
                    val dialog = DialogBuilderHelper.create(activity)
                        .setMessage(messageId)
                        .setPositiveButton(R.string.jaltaVik_waitForPayConfirm_payAgain) { _, _ ->
                            when (method) {
                                PayMethod.WE_CHAT -> startWeChatPay(gameId, latestPayInfo)
                                PayMethod.NETEASE_PAY -> startNeteasePay(gameId, latestPayInfo)
                                PayMethod.ALIPAY -> startAlipay(gameId, latestPayInfo)
                                PayMethod.ALIPAY_ZFT -> startAlipayZFT(gameId, latestPayInfo)
                            }
                        }.setNegativeButton(R.string.jaltaVik_waitForPayConfirm_queryStatusAgain) { _, _ ->
                            resumePayment(gameId, latestPayInfo)
                        }.setNeutralButton(R.string.jaltaVik_waitForPayConfirm_cancel) { _, _ ->
                            if (page == PayPage.RENT_IN || page == PayPage.BUY_ORDER_CREATION) {
                                payInfo.cancelOrder(activity, gameId)
                            }
                            onFailed()
                        }.setOnDismissListener(onAllDialogsDismissed)
                        .setCancelable(false)
                        .show().alertDialog

                    dialogs.add(dialog)
                }
            }
            // Settled states other than paid or refunded. The dialog depends on the page: creation
            // pages can close and cancel, history and auction pages only offer "what to do next",
            // and split payments still get the prompt dialog except on BATCH_BUY.
            PayInfo.PaymentState.PAYING_CONFIRMATION, PayInfo.PaymentState.EXPIRED,
            PayInfo.PaymentState.FAILED, PayInfo.PaymentState.UNKOWNN -> {
                val dialog = when (page) {
                    // On creation pages the positive button cancels the order with the latest
                    // PayInfo before failing. The negative button fails without cancelling.
                    PayPage.BARGAIN_CREATION, PayPage.BUY_ITEM, PayPage.BUY_ORDER_CREATION, PayPage.RENT_RENEW, PayPage.RENT_IN -> {
                        if (splitPayInfo != null) {
                            createPromptDialog(gameId, latestPayInfo, splitPayInfo, onAllDialogsDismissed)
                        } else {
                            DialogBuilderHelper.create(activity)
                                .setMessage(R.string.jaltaVik_waitForPayConfirm_waAndOtherClosed)
                                .setPositiveButton(R.string.jaltaVik_waitForPayConfirm_closeAndBackToPreviousPage) { _, _ ->
                                    latestPayInfo.cancelOrder(activity, gameId)
                                    onFailed()
                                }
                                .setNegativeButton(R.string.jaltaVik_waitForPayConfirm_whatToDoNext) { _, _ ->
                                    onFailed()
                                }
                                .setCancelable(false)
                                .setOnDismissListener(onAllDialogsDismissed)
                                .show().alertDialog
                        }
                    }
                    // History pages and auction bidding have no cancel choice; the only button
                    // reports failure.
                    PayPage.BARGAIN_HISTORY, PayPage.BUY_HISTORY, PayPage.AUCTION_BID_PRICE, PayPage.BUY_ORDER_HISTORY, PayPage.RENT_HISTORY -> {
                        if (splitPayInfo != null) {
                            createPromptDialog(gameId, latestPayInfo, splitPayInfo, onAllDialogsDismissed)
                        } else {
                            DialogBuilderHelper.create(activity)
                                .setMessage(R.string.jaltaVik_waitForPayConfirm_waAndOtherClosed)
                                .setNegativeButton(R.string.jaltaVik_waitForPayConfirm_whatToDoNext) { _, _ ->
                                    onFailed()
                                }.setOnDismissListener(onAllDialogsDismissed)
                                .setCancelable(false)
                                .show().alertDialog
                        }
                    }
                    PayPage.AUCTION_LISTING -> {
                         if (splitPayInfo != null) {
                            createPromptDialog(gameId, latestPayInfo, splitPayInfo, onAllDialogsDismissed)
                        } else {
                            // AUCTION_LISTING prefers the server's message for the state and falls
                            // back to the generic closed text.
                            val message = status?.message ?: activity.getString(R.string.jaltaVik_waitForPayConfirm_waAndOtherClosed)
                            DialogBuilderHelper.create(activity)
                                .setMessage(message)
                                .setNegativeButton(R.string.jaltaVik_waitForPayConfirm_whatToDoNext) { _, _ ->
                                    onFailed()
                                }
                                .setOnDismissListener(onAllDialogsDismissed)
                                .setCancelable(false)
                                .show().alertDialog
                        }
                    }
                    // BATCH_BUY ignores splitPayInfo and always shows the fixed closed dialog.
                    PayPage.BATCH_BUY -> {
                        DialogBuilderHelper.create(activity)
                            .setMessage(R.string.jaltaVik_waitForPayConfirm_waAndOtherClosed)
                            .setNegativeButton(R.string.jaltaVik_waitForPayConfirm_whatToDoNext) { _, _ ->
                                onFailed()
                            }.setCancelable(false)
                            .setOnDismissListener(onAllDialogsDismissed)
                            .show().alertDialog
                    }
                }

                // Each branch of the page when returns a shown dialog, which is tracked so the
                // next resumePayment can dismiss it.
                dialogs.add(dialog)
            }
            PayInfo.PaymentState.REFUNDING_OR_REFUND_SUCCESS -> {
                // The server message, or a default refund text, is shown as a long toast. A split
                // payment is then reported as paid, any other payment as failed.
                activity.toastLong(status?.message ?: activity.getString(R.string.jaltaVik_waitForPayConfirm_refundKey), false)
                if (splitPayInfo != null) {
                    onPaid(latestPayInfo)
                } else {
                    onFailed()
                }
            }
            PayInfo.PaymentState.PAID -> {
                onPaid(latestPayInfo)
            }
        }.exhaustive
    }

    /**
     * Headless fragment that runs onResumeCallback whenever BaseFragment calls onReResume. The
     * WeChat flow uses it to notice when the user comes back from WeChat.
     */
    class ResumeCallbackFragment: BaseFragment() {

        var onResumeCallback: Runnable? = null
            set(value) {
                field = value
            }

        override fun onDestroy() {
            super.onDestroy()
            // Dropping the callback on destroy stops it from running after the fragment is gone
            // and releases the reference to this helper.
            onResumeCallback = null
        }

        override fun onReResume() {
            super.onReResume()
            onResumeCallback?.run()
        }
    }

    /**
     * The arguments needed to query the payment state once the user returns from WeChat.
     */
    data class LaunchWeChatInfo(val gameId: String, val payInfo: PayInfo, val splitPayInfo: SplitPayInfo?)

    /**
     * Set just before WeChat is launched and cleared when consumed, so each launch leads to at
     * most one state query.
     */
    private var pendingWeChatInfo: LaunchWeChatInfo? = null

    /**
     * Clearing the pending info before calling resumePayment means a later resume with nothing
     * pending returns false and queries nothing.
     */
    private fun consumePendingWeChatPay(): Boolean {
        val info = pendingWeChatInfo ?: return false
        pendingWeChatInfo = null

        resumePayment(info.gameId, info.payInfo, info.splitPayInfo)
        return true
    }

    /**
     * Failure handling by page. Creation pages cancel the order when OK is tapped, auction pages
     * only report failure, and history pages show a toast and fail at once. These dialogs are not
     * added to dialogs, so resumePayment does not dismiss them.
     */
    private fun showPayFailure(gameId: String, payInfo: PayInfo, message: String) {
        when (page) {
            PayPage.BATCH_BUY, PayPage.BUY_ITEM, PayPage.BARGAIN_CREATION, PayPage.BUY_ORDER_CREATION, PayPage.RENT_RENEW, PayPage.RENT_IN -> {
                DialogBuilderHelper.create(activity)
                    .setMessage(message)
                    .setPositiveButton(R.string.okText) { _, _ ->
                        payInfo.cancelOrder(activity, gameId)
                        onFailed()
                    }.setCancelable(false)
                    .show()
            }
            PayPage.AUCTION_BID_PRICE, PayPage.AUCTION_LISTING -> {
                DialogBuilderHelper.create(activity)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.jaltaVik_waitForPayConfirm_whatToDoNext) { _, _ ->
                        onFailed()
                    }
                    .show()
            }
            PayPage.RENT_HISTORY, PayPage.BUY_HISTORY, PayPage.BARGAIN_HISTORY, PayPage.BUY_ORDER_HISTORY -> {
                activity.toastLong(message, false)
                onFailed()
            }
        }
    }

    /**
     * Alipay flow. It fetches the order string through PayInfo, and a fetch failure shows the
     * error's message through showPayFailure.
     */
    fun startAlipay(gameId: String, payInfo: PayInfo, splitPayInfo: SplitPayInfo? = null): Job = activity.launchOnUI {
        val order = payInfo.paymentFetchUnsupported().getOrElse {
            showPayFailure(gameId, payInfo, it.message!!)
            return@launchOnUI
        }

        // A remote config flag picks the SDK call. Both calls return a pair of a success flag and
        // a message, used just below.
        val data = if (!PersistentConfig.appConfig().appDataConfig.switchToAlipayV2) {
            PayUtils.performAlipayTask(activity, order)
        } else {
            PayUtils.performAlipayV2Task(activity, order)
        }

        if (!data.first) {
            // A blank SDK message is replaced by the generic payment hint string.
            val message = data.second.takeIf { it.isNotBlank() } ?: activity.getString(R.string.hintAlertPay)
            showPayFailure(gameId, payInfo, message)
            return@launchOnUI
        }

        // SDK success alone is not treated as paid; the server state is confirmed through
        // resumePayment.
        resumePayment(gameId, payInfo, splitPayInfo)
    }

    /**
     * Alipay ZFT flow. The server can return SDK parameters or tell the client to skip the SDK,
     * and can also return callback URLs to ping after an SDK payment.
     */
    fun startAlipayZFT(gameId: String, payInfo: PayInfo, splitPayInfo: SplitPayInfo? = null): Job = activity.launchOnUI {
        val callbackUrls = mutableListOf<String>()

        var dialog: JaltaVikDialog? = null
        // With freePay a wait dialog covers the server call, because the skip-SDK branch below may
        // keep the user waiting without any SDK screen.
        if (freePay) {
            dialog = JaltaVikDialog(activity)
            dialog.setTitle(activity.getString(R.string.jaltaVik_alipayZft_pleaseWait))
            dialog.show()
        }

        // A MessageResult can carry a confirm entry. The dryRun call checks whether it can be
        // shown; if so it is shown for real and onFailed runs when it closes. Otherwise the plain
        // failure path runs.
        val info = when (val result = payInfo.paymentFetchAlipayZFTInfo()) {
            is MessageResult -> {
                dialog?.dismiss()
                val prompt = result.response?.confirmEntry

                if (prompt != null && PromptDialog.show(activity, prompt, dryRun = true, onConfirm = {})) {
                    PromptDialog.show(activity, prompt, onConfirm = {}, onDismissedListener = { _ ->
                        onFailed()
                    })
                } else {
                    showPayFailure(gameId, payInfo, result.message)
                }

                return@launchOnUI
            }
            is OkResult -> result.data.data
        }

        // Empty callback URLs are ignored.
        info.callbackUrl?.let { callback ->
            if (callback.isNotEmpty()) {
                callbackUrls.add(callback)
            }
        }

        // When skipSdk is false, the Alipay V2 SDK runs with the server's order string, and
        // sdkParams must be present. When it is true, a tip dialog is shown (or the freePay dialog
        // is retitled) for 500 ms, and then the state is queried with no SDK step.
        val data = if (!info.skipSdk) {
            dialog?.dismiss()
            val order = info.sdkParams!!.orderString
            PayUtils.performAlipayV2Task(activity, order)
        } else {
            if (dialog == null) {
                dialog = JaltaVikDialog(activity)
                dialog.setTitle(activity.getString(R.string.jaltaVik_alipayZftPayTip))
                dialog.show()
            } else {
                dialog.setTitle(activity.getString(R.string.jaltaVik_alipayZftPayTip))
            }

            delay(500)
            dialog.dismiss()
            resumePayment(gameId, payInfo, splitPayInfo)
            return@launchOnUI
        }


        if (!data.first) {
            val message = data.second.takeIf { it.isNotBlank() } ?: activity.getString(R.string.hintAlertPay)
            showPayFailure(gameId, payInfo, message)
            return@launchOnUI
        }

        // Callbacks run on the app-wide scope so the requests can finish even if this activity
        // goes away. They are sent only after the SDK reports success.
        if (callbackUrls.isNotEmpty()) {
            callbackUrls.forEach { callback ->
                AppScope.launchOnUI {
                    PayCallbackRequest(callback).send()
                }
            }
        }

        resumePayment(gameId, payInfo, splitPayInfo)
    }

    /**
     * NetEase Pay flow. Fetched parameters go to BindCardServiceHolder's confirmOrder, and the UI
     * steps wait until the activity is resumed.
     */
    fun startNeteasePay(gameId: String, payInfo: PayInfo, splitPayInfo: SplitPayInfo? = null): Job = activity.launchOnUI {
        val sdkData = payInfo.paymentFetchNeteasePayInfo().getOrElse {
            // The failure dialog waits until the activity is in the foreground.
            activity.runOnResume {
                showPayFailure(gameId, payInfo, it.message!!)
            }
            return@launchOnUI
        }

        activity.runOnResume {
            val payParams = sdkData.payParams
            // Without an order id confirmOrder is skipped, and the generic closed message is shown
            // as a failure.
            payParams.orderId ?: run {
                activity.runOnResume {
                    showPayFailure(gameId, payInfo, activity.getString(R.string.jaltaVik_waitForPayConfirm_waAndOtherClosed))
                }
                return@runOnResume
            }

            // resumePayment runs after confirmOrder calls back, whether or not it succeeded. The
            // callback URL, when present, is sent only on success.
            BindCardServiceHolder.getInstance().confirmOrder(activity, payParams.orderId, payParams.token.orEmpty(),
                payParams.appKey.orEmpty(), payParams.platformId.orEmpty(), payParams.signature, false) { success, _, _ ->
                if (success) {
                    sdkData.callbackUrl?.let { callback ->
                        launchOnIO {
                            PayCallbackRequest(callback).send()
                        }

                        activity.launchOnUI {
                            PayCallbackRequest(callback).send()
                        }
                    }
                }

                resumePayment(gameId, payInfo, splitPayInfo)
            }
        }
    }

    /**
     * WeChat flow. It fetches prepay data, builds a PayReq and hands it to the WeChat app. The
     * state query happens later, when the resume fragment sees the app come back.
     */
    fun startWeChatPay(gameId: String, payInfo: PayInfo, splitPayInfo: SplitPayInfo? = null): Job = activity.launchOnUI {
        val result = payInfo.paymentFetchWeChatPayInfo()

        val info = when (result) {
            is MessageResult -> {
                val prompt = result.response?.confirmEntry

                // Same confirm-entry handling as the ZFT flow: show the prompt if the dryRun check
                // allows it, otherwise show a plain failure.
                if (prompt != null && PromptDialog.show(activity, prompt, dryRun = true, onConfirm = {})) {
                    PromptDialog.show(activity, prompt, onConfirm = {}, onDismissedListener = { _ ->
                        onFailed()
                    })
                } else {
                    showPayFailure(gameId, payInfo, result.message)
                }

                return@launchOnUI
            }
            is OkResult -> result.data.data.payInfo
        }

        // Every PayReq field is copied from the server's pay info without change.
        val req = PayReq().apply {
            appId = info.appId
            partnerId = info.partnerId
            prepayId = info.prepayId
            packageValue = info.packageValue
            nonceStr = info.nonceStr
            timeStamp = info.timeStamp
            sign = info.sign
        }

        // Stored before WeChat opens, so returning to the app can trigger the query.
        pendingWeChatInfo = LaunchWeChatInfo(gameId, payInfo, splitPayInfo)

        val fragment = ResumeCallbackFragment()
        // 3 × 60 × 1000 = 180000 ms. If the activity resumes after this window, WeChat is not
        // launched and a retry-later failure is shown.
        val until = SystemClock.elapsedRealtime() + 3 * 60 * 1000
        activity.runOnResume {
            if (SystemClock.elapsedRealtime() > until) {
                showPayFailure(gameId, payInfo, activity.getString(R.string.jaltaVik_pleaseRetryLater))
                return@runOnResume
            }

            val manager = activity.supportFragmentManager
            val trans = manager.beginTransaction()
            // Removing an older fragment under the same tag in the same transaction leaves only
            // one resume callback attached.
            manager.findFragmentByTag(DIALOG_TAG)?.also {
                trans.remove(it)
            }
            trans.add(fragment, DIALOG_TAG)

            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            trans.commitAllowingStateLoss()

            // When the user returns, the pending payment is queried once and the fragment removes
            // itself.
            fragment.onResumeCallback = Runnable {
                consumePendingWeChatPay()
                activity.supportFragmentManager.beginTransaction().remove(fragment).commit()
            }

            // Creates the WeChat API, registers the app id and sends the request, which switches
            // the user to WeChat.
            val sender = WXAPIFactory.createWXAPI(activity, null)
            sender.registerApp("YOUR_WECHAT_APP_ID")
            sender.sendReq(req)
        }
    }

}

/*
 * Splits the web screen's work into small nested callables, each holding the activity and running
 * one step on it: injecting scripts, reacting to page loads, handling the toolbar, the help popup
 * and the screenshot upload. The page-finished listener runs after each load; it refreshes the
 * screenshot and auto-fetch buttons and then injects scripts for the loaded URL. A screenshot
 * upload needs a token from the FEEDBACK-scene token request, which the upload request then
 * carries. The upload listener drops progress and never reports cancellation.
 */
package com.netease.buff.entry

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import cl.ScreenShotUploadRequest
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.model.config.WebConfig
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.market.model.manualConfirm.ScreenShotInfo
import com.netease.buff.widget.util.uploadToken.ImageUploadGenTokenResponse
import com.netease.buff.widget.web.model.WebPageInfo
import cw.DialogFactory
import res.StringRes
import sv.ToastUtils
import util.ViewUtils
import sw.ImageUploadGenTokenRequest
import tw.WebToolbarListener
import yw.UploadProgressListener

/**
 * 打开 WebActivity 然后注入 JS 到 Steam 网页以供相关查询
 * */
class SteamWebActivity : BaseWebOperationActivity() {

    /**
     * Read once, on first access, from the "_arg" extra; the !! and the cast throw if there is no
     * intent or the extra is missing or not an Args.
     */
    private val args by lazy {
        intent!!.getSerializableExtra("_arg") as Args
    }

    /**
     * 交易报价模式下 Toolbar 的监听
     *
     * 点击时展示交易对方的 Steam 信息
     * */
    private class TradeOfferToolbarListener(toolbarView: ToolbarView, enableShare: Boolean, private val activity: SteamWebActivity) : WebToolbarListener(toolbarView, enableShare, true) {
        /**
         * Does nothing until the activity holds trade offer info with the partner's Steam info;
         * the property is read again for the call.
         */
        override fun onExtraAction() {
            if (activity.tradeOfferInfo?.partnerSteamInfo != null) {
                activity.showPartnerSteamInfo(activity.tradeOfferInfo?.partnerSteamInfo!!)
            }
        }

        /**
         * Left empty, so this listener drops web page info reports.
         */
        override fun onWebPageInfo(webPageInfo: WebPageInfo) {
        }
    }

    /**
     * 向当前页面注入 WebConfig 提供的脚本
     * */
    private class ApplyWebConfigCoroutine(private val activity: SteamWebActivity) {

        fun run() {
            with(activity) {
                val webView = binding.webView
                // Only WebConfig's default script is injected, into the activity's own web view
                // rather than one passed in.
                val defaultJs = WebConfig.defaultJs()
                ViewUtils.loadJs(webView, defaultJs)
            }
        }

    }

    /**
     * 注入启动参数中附带的 JS
     * */
    private class InjectExtraJsCoroutine(private val activity: SteamWebActivity, private val view: WebView) {

        fun run() {
            with(activity) {
                // Nothing is injected when the launch arguments carry no extra JS.
                args.executeJs?.let {
                    ViewUtils.loadJs(view, it)
                }
            }
        }

    }

    /**
     * Activity Finish 的协程模块
     * */
    private class FinishActivityCoroutine(private val activity: SteamWebActivity) {
        fun run() {
            activity.finish()
        }
    }

    /**
     * Adapts the activity's help-item binding to the popup's (view, item, window) callback shape.
     */
    private class PopupActionHandler(private val activity: SteamWebActivity) : (View, HelpItem, PopupWindow) -> Unit {
        override fun invoke(v: View, helpItem: HelpItem, popupWindow: PopupWindow) {
            activity.bindHelpItemFrom(v, helpItem, popupWindow)
        }
    }

    /**
     * 对话框点击确认之后回调
     * */
    private class DialogConfirmListener(private val activity: SteamWebActivity) : (DialogInterface, Int) -> Unit {
        /**
         * The button index is ignored; any confirm captures the activity's web view and publishes
         * that capture.
         */
        override fun invoke(dialogInterface: DialogInterface, which: Int) {
            with(activity) {
                val webView = binding.webView
                val captureWebView = captureWebViewFrom(webView)
                publish(captureWebView)
            }
        }
    }

    private class ShowUploadingStateCoroutine(private val activity: SteamWebActivity) {
        fun run() {
            with(activity) {
                // Shows the uploading toast and puts the screenshot button's progress back to its
                // start.
                ToastUtils.showToast(this, StringRes.on_upload)
                binding.screenShot.resetProgress()
            }
        }

    }

    private class ResetScreenShotButtonCoroutine(private val activity: SteamWebActivity) {
        fun run() {
            with(activity) {
                // Ends the progress shown on the screenshot button.
                binding.screenShot.finishProgress()
            }
        }

    }

    /**
     * 上传截图信息
     * */
    private class PublishUploadCoroutine(private val info: ScreenShotInfo, private val token: String) {
        /**
         * Sends the capture's format, image data and scale together with the token; the result is
         * returned to the caller as it comes, including a failure.
         */
        suspend fun run(): ValidatedResult<BasicJsonResponse> {
            val params = ScreenShotUploadRequest(format = info.format, screenshot = info.screenshot, imageScale = info.imageScale, token = token)
            val awaitResult = params.await()
            return awaitResult
        }
    }

    /**
     * 上传进度回调，不支持取消
     * */
    private class UploadProgressCallback : UploadProgressListener {
        /**
         * Progress values are dropped.
         */
        override suspend fun onProgress(value: Long) {
        }

        /**
         * Always false, so an upload that reports through this listener is never told to stop.
         */
        override suspend fun isCancelled(): Boolean {
            return false
        }

    }

    /**
     * 获取上传图片所需的 Token
     * */
    private class PublishTokenCoroutine() {
        suspend fun run(): ValidatedResult<ImageUploadGenTokenResponse> {
            // The token is requested for the FEEDBACK scene.
            val params = ImageUploadGenTokenRequest(scene = ImageUploadGenTokenRequest.Scene.FEEDBACK)
            return params.await()
        }

    }


    private class DismissDialogAction(private val dialog: AlertDialog) : () -> Unit {
        override fun invoke() {
            dialog.dismiss()
        }

    }

    private class InvokeCallbackAction(private val callback: () -> Unit) : () -> Unit {
        override fun invoke() {
            callback()
        }

    }

    /**
     * 取消上传的按钮回调
     * */
    private class CancelUploadAction(private val handle: DialogFactory.UploadHandle) : () -> Unit {
        /**
         * Cancels the upload of the handle given at construction.
         */
        override fun invoke() {
            handle.cancel()
        }

    }

    /**
     * 设置取消上传的操作
     * */
    private class UploadRunnable(private val activity: SteamWebActivity, private val handle: DialogFactory.UploadHandle) : Runnable {
        /**
         * Registers the cancelling of this handle as the activity's upload cancel action.
         */
        override fun run() {
            activity.setUploadCancelAction(CancelUploadAction(handle))
        }

    }

    /**
     * 用户关闭对话框的监听。
     * */
    private object DialogCancelListener : (DialogInterface, Int) -> Unit {
        /**
         * Closing the dialog triggers nothing further.
         */
        override fun invoke(dialog: DialogInterface, which: Int) {
            /** no - op */
        }

    }

    /**
     * 页面加载结束之后的监听
     * */
    private class PageFinishedListener(private val activity: SteamWebActivity) : (WebView, String) -> Unit {
        /**
         * Order for each load: both buttons are refreshed for the new page, then the launch
         * arguments' extra JS and the P2P confirm script are injected, each given the loaded view
         * and URL.
         */
        override fun invoke(view: WebView, url: String) {
            with(activity) {
                updateScreenShotButtonFrom()
                updateAutoFetchButtonFrom()
                injectExtraJsFromArguments(url, view)
                injectP2PConfirmScriptFrom(view, url)
            }
        }

    }

}

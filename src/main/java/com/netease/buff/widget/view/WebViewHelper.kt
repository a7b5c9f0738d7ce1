package com.netease.buff.widget.view

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.widget.web.model.WebPageInfo
import com.netease.ps.sparrow.activity.ActivityLaunchable
import hosts.BuffHosts
import kotlinx.coroutines.CoroutineScope
import qt.Environment
import web.bridge.InspectionContract

/**
 * What the app's web screens share: the WebView settings ([setup]), a client that drives a
 * [BuffLoadingView] while a page loads ([LoadingClient]) and a chrome client that keeps the
 * toolbar title in step with the page ([ChromeClient]).
 */
object WebViewHelper {

    /**
     * Turns on what the app's pages need (JavaScript, DOM storage, file access for uploads). With
     * [withSaveApi] the page runs with the app's session: the session cookie is set for the API
     * host, so a page of the app's own site opens logged in (WebActivity passes its auto-login
     * flag here). [forAnnouncement] marks an announcement page; it needs no other settings.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Suppress("UNUSED_PARAMETER")
    fun setup(webView: WebView, withSaveApi: Boolean, forAnnouncement: Boolean = false) {
        webView.settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }
        if (withSaveApi) {
            val cookie = Environment.cookie
            if (cookie.isNotEmpty()) {
                val cookies = CookieManager.getInstance()
                cookies.setAcceptCookie(true)
                cookies.setCookie(BuffHosts.current().baseUrl, cookie)
            }
        }
    }

    /** Runs [js] in the page now loaded in [webView]; the result is not needed. */
    fun evaluateJs(webView: WebView, js: String) {
        webView.evaluateJavascript(js, null)
    }

    /** The source a share from a web page is filed under: the page's address. */
    fun getShareSource(url: String?): String? = url

    /**
     * Shows [loadingView] as loading while a page loads, as failed (its retry listener reloads)
     * when the main page cannot be loaded, and hides it once the page has finished. Links that
     * name an in-app screen ([Entry.fromUrl]) open that screen instead of loading in the WebView.
     * [onPageFinished] runs after each finished page ([isPageFinished] tells whether the page
     * shown has finished); a [BuffWebView] is told its page has loaded. [tradeOfferId] and [skipTradeScamCheck] are what the trade page was
     * opened with, kept for the page's handlers.
     */
    open class LoadingClient(
        private val loadingView: BuffLoadingView,
        val url: String,
        val tradeOfferId: String?,
        private val scope: CoroutineScope,
        private val onPageFinished: ((WebView, String) -> Unit)? = null,
        val skipTradeScamCheck: Boolean = false,
    ) : WebViewClient() {

        /** Set when the main page of the current load failed, so finishing does not hide the error. */
        private var failed = false

        /** Set once the current page has finished loading; cleared when the next one starts. */
        private var finished = false

        /** Whether the page now shown has finished loading. */
        fun isPageFinished(): Boolean = finished

        /** Where in-app screens are opened from; by default the scope, when it can launch them. */
        open fun launchable(): ActivityLaunchable? = scope as? ActivityLaunchable

        /** The load progress in percent, when the host tracks it; null when it does not. */
        open fun currentProgress(): Int? = null

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (!request.isForMainFrame) return false
            val launchable = launchable() ?: return false
            val entry = Entry.fromUrl(request.url.toString()) ?: return false
            return entry.launch(launchable)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            failed = false
            finished = false
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            if (!request.isForMainFrame) return
            failed = true
            loadingView.setFailed(error.description?.toString() ?: "")
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            finished = true
            if (!failed) {
                loadingView.hideLoadingAnimated()
            }
            (view as? BuffWebView)?.onPageLoaded()
            onPageFinished?.invoke(view, url)
        }
    }

    /**
     * Puts the page's title on [toolbar] when [syncTitle] is set. [autoLogin] and [pageTitle]
     * are what the page was opened with (whether it runs logged in, and the title or address it
     * was opened under), kept for subclasses. The page tells what it offers (share, bookmark, a
     * jump button) through [onPageInfoReceived].
     */
    open class ChromeClient(
        private val toolbar: ToolbarView?,
        val syncTitle: Boolean,
        val autoLogin: Boolean = false,
        val pageTitle: String? = null,
    ) : WebChromeClient() {

        /** The last page info the page sent; null until it sends one. */
        var pageInfo: WebPageInfo? = null
            private set

        /** The cloud-inspection contract the page drives, when the host has one. */
        open fun contract(): InspectionContract? = null

        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            if (syncTitle && title != null) {
                toolbar?.setTitle(title)
            }
        }

        /**
         * A page asks the JS bridge of a [BuffWebView] for a one-time token with `prompt(message)`,
         * message `{"token": ..., "api": ...}`: the token is registered for the page's [url] and the
         * prompt answers at once; any other prompt is left to the WebView.
         */
        override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String?, result: JsPromptResult): Boolean {
            val bridge = (view as? BuffWebView)?.webInterface
            if (bridge == null || !bridge.registerCaller(url, message)) {
                return super.onJsPrompt(view, url, message, defaultValue, result)
            }
            result.confirm()
            return true
        }

        /** The page sent [info] about itself; subclasses show what it offers. */
        open fun onPageInfoReceived(info: WebPageInfo) {
            pageInfo = info
        }
    }
}

package com.netease.buff.widget.view

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.widget.web.model.WebAuctionBidPriceInfo
import com.netease.buff.widget.web.model.WebPageInfo

/**
 * Web view clients of the pages that show a web page inside a native screen (the item page):
 * [ErrorBase] drives the page's loading view, [AuctionBase] keeps what an auction page tells the
 * app through the JS bridge.
 */
object WebViewClients {

    /**
     * Shows [loadingView] as loading while [url] loads, hides it once the page has finished, and
     * shows it as failed when the main page or its certificate fails.
     */
    open class ErrorBase(private val loadingView: BuffLoadingView, val url: String) : WebViewClient() {

        /** Set when the current load failed, so finishing does not hide the error. */
        private var failed = false

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            failed = false
            loadingView.showLoading()
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            if (!failed) {
                loadingView.hideLoadingAnimated()
            }
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            if (!request.isForMainFrame) return
            failed = true
            loadingView.setFailed(error.description?.toString() ?: "")
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
            failed = true
            loadingView.setFailed("")
        }
    }

    /**
     * A [WebViewHelper.ChromeClient] of an auction page: the page sends its page info
     * ([onPageInfoUpdated]) and the auction it shows the bid of ([onBidPriceUpdated]).
     */
    open class AuctionBase(toolbar: ToolbarView?, syncTitle: Boolean, autoLogin: Boolean) :
        WebViewHelper.ChromeClient(toolbar, syncTitle, autoLogin) {

        /** The last bid info the page sent; null until it sends one. */
        var bidPriceInfo: WebAuctionBidPriceInfo? = null
            private set

        /** The page sent [webPageInfo] about itself. */
        open fun onPageInfoUpdated(webPageInfo: WebPageInfo) {
            onPageInfoReceived(webPageInfo)
        }

        /** The page sent the bid info of the auction it shows. */
        open fun onBidPriceUpdated(webAuctionBidPriceInfo: WebAuctionBidPriceInfo) {
            bidPriceInfo = webAuctionBidPriceInfo
        }
    }
}

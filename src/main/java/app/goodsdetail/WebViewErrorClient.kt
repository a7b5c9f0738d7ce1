/*
 * Shows a goods detail WebView only if loading finished without an error. Any error callback sets
 * hasError. At page finish, the view is shown only when that flag is still false. The holder's
 * loading state is cleared in every case.
 */
package app.goodsdetail

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import extensions.show
import com.netease.buff.widget.view.BuffLoadingView
import com.netease.buff.widget.view.WebViewClients

internal class WebViewErrorClient(private val holder: GoodsDetailViewHolder, view: BuffLoadingView, url: String) : WebViewClients.ErrorBase(view, url) {

    /**
     * Set by the error callbacks below and read when the page finishes.
     */
    var hasError = false

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        if (!hasError) {
            view.show()
        }
        // Loading is cleared even after an error, so the loading state never stays on.
        holder.setPageLoading(false)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        hasError = true
    }

    /**
     * This older error callback also sets the flag, so either error path hides the page.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        hasError = true
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        super.onReceivedSslError(view, handler, error)
        hasError = true
    }
}

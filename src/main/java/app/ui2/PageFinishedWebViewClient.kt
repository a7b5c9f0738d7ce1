/*
 * When the view is the custom web view type, tells it a page finished loading, then runs the
 * default handling.
 */
package app.ui2

import android.webkit.WebView
import android.webkit.WebViewClient
import com.netease.buff.widget.view.BuffWebView

open class PageFinishedWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        (view as? BuffWebView)?.onPageLoaded()
        super.onPageFinished(view, url)
    }
}

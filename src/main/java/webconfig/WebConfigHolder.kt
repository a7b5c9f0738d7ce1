package webconfig

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Holds what web pages are opened with: the client that loads the pages of a WebView.
 */
object WebConfigHolder {

    fun get(): WebConfigHolder = this

    /** Makes [webView] load its pages through [client]. */
    fun load(webView: WebView, client: WebViewClient) {
        webView.webViewClient = client
    }
}

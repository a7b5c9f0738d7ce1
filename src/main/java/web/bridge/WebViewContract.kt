/*
 * Gives bridge handlers a web view and a context taken from launchableContext, plus page-info and
 * auction callbacks that do nothing unless a subclass overrides them.
 */
package web.bridge

import android.content.Context
import android.webkit.WebView
import com.netease.buff.widget.web.model.WebAuctionBidPriceInfo
import com.netease.buff.widget.web.model.WebPageInfo
import com.netease.ps.sparrow.activity.ActivityLaunchable

abstract class WebViewContract : ActivityLaunchable {

    abstract val webView: WebView

    val context: Context get() = launchableContext

    open fun onAuctionBidPrice(webAuctionBidPriceInfo: WebAuctionBidPriceInfo) = Unit

    open fun onPageInfo(webPageInfo: WebPageInfo) = Unit
}

/*
 * Routes named calls from a web page's script bridge to native handlers and returns an ApiResponse
 * for each. Every handler is a lambda that takes the raw parameter string and a WebViewContract.
 * createHandler looks the api name up in the handlers map and binds this dispatcher's own
 * contract, so callers pass only the parameters. Handlers decode the parameters into a model and
 * return failure when decoding gives null. They then act through the contract's web view or
 * context, or through app-wide stores and navigators. Some handlers answer the page later by
 * running script function names that the page supplied.
 */
package web.bridge

import features.AppFeatureFlags
import android.app.Activity
import com.netease.buff.account.model.User
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.WebConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.widget.util.share.Share
import com.netease.buff.widget.view.BuffWebView
import com.netease.buff.widget.view.PictureSourceFactory
import com.netease.buff.widget.web.model.ApiResponse
import com.netease.buff.widget.web.model.CloseWebParams
import com.netease.buff.widget.web.model.DisplayImage
import com.netease.buff.widget.web.model.DisplayImages
import com.netease.buff.widget.web.model.LoginCallback
import com.netease.buff.widget.web.model.NewlyBoundSteamId
import com.netease.buff.widget.web.model.PayData
import com.netease.buff.widget.web.model.RemarkData
import com.netease.buff.widget.web.model.WebAuctionBidPriceInfo
import com.netease.buff.widget.web.model.WebPageInfo
import com.netease.buff.widget.web.model.WebShareData
import events.EventChannels
import gallery.GalleryModels.EmojiPreviewParams
import pay.internal.ExternalPayMethod as PayChannel
import pay.PayTask
import app.listing.router.ActivityNavigator
import ui.dialog.FormEncoder
import ui.dialog.MoshiUtil
import app.userinfo.config.UserInfoConfigStore
import util.evaluateJavascript
import util.findActivity
import util.launchInView

internal class BuffApiDispatcher(private val contract: WebViewContract) : WebApiDispatcher {

    /**
     * takeIf turns an invalid model into null, and let then runs on the nullable value. A parse
     * failure and a failed isValid check both reach the failure branch.
     */
    private val share = {
            params: String, contract: WebViewContract ->
            FormEncoder.parse(params, WebShareData::class.java)?.takeIf { it.isValid }.let { data ->
                if (data == null) {
                    ApiResponse.failure()
                } else {
                    val url = contract.webView.url
                    // The picture source comes from the page URL at the moment of the call, not
                    // from the share data.
                    val source = PictureSourceFactory.fromUrl(url)
                    Share.show(contract.webView, source, data.title, data.description, data.url, data.imageUrl, data.platforms)
                    ApiResponse.success()
                }
            }
        }

    private val displayImage = {
            params: String, contract: WebViewContract ->
            FormEncoder.parse(params, DisplayImage::class.java)?.takeIf { it.isValid }.let { image ->
                if (image == null) {
                    ApiResponse.failure()
                } else {
                    val url = contract.webView.url
                    val source = PictureSourceFactory.fromUrl(url)
                    // A single image opens as a one-element gallery at index 0. The indicator and
                    // download button default to shown when the page leaves them out.
                    val params = listOf(EmojiPreviewParams(image.url))
                    ActivityNavigator.openGallery(contract, params, 0, showIndicator = image.showIndicator ?: true, showDownloadButton = image.showDownloadButton ?: true, pictureSource = source)
                    ApiResponse.success()
                }
            }
        }

    /**
     * A failed parse does not fail this call. Both flags fall back to false and the activity still
     * finishes. So with empty params, nothing is stored and the page simply closes.
     */
    private val closeWebView = {
            params: String, contract: WebViewContract ->
            val closeWebParams = FormEncoder.parse(params, CloseWebParams::class.java)
            val steamSessionAuthorized = closeWebParams?.steamSessionAuthorized ?: false
            val evdeNiaTradeAuthorized = closeWebParams?.evdeNiaTradeAuthorized ?: false
            if (steamSessionAuthorized) {
                // The authorization states are saved before the activity finishes, so the screen
                // returned to can read them.
                UserInfoConfigStore.setSteamSessionAuthenticationState(User.SteamSessionAuthorizationState.AUTHORIZED.id)
            }
            if (evdeNiaTradeAuthorized) {
                UserInfoConfigStore.setEvdeNiaTradeAuthenticationState(User.EvdeNiaTradeAgreementConfirmState.AUTHORIZED.id)
            }
            contract.context.findActivity()?.finish()
            ApiResponse.success()
        }

    /**
     * The nested elvis operators pick the result. Undecodable JSON gives failure. No BuffActivity
     * reachable from the context gives noActivity. An entry that canOpen rejects gives notAllowed,
     * and only otherwise is the entry opened.
     */
    private val openEntry = {
            params: String, contract: WebViewContract ->
            FormEncoder.json().fromJson(params, Entry::class.java, false, false)?.let { entry ->
                (contract.context.findActivity() as? BuffActivity)?.let { activity ->
                    if (entry.canOpen(activity)) {
                        entry.open(activity)
                        ApiResponse.success()
                    } else {
                        ApiResponse.notAllowed()
                    }
                } ?: ApiResponse.noActivity()
            } ?: ApiResponse.failure()
        }

    private val displayImages = {
            params: String, contract: WebViewContract ->
            FormEncoder.parse(params, DisplayImages::class.java)?.takeIf { it.isValid }.let { images ->
                if (images == null) {
                    ApiResponse.failure()
                } else {
                    val url = contract.webView.url
                    val source = PictureSourceFactory.fromUrl(url)
                    // Every URL becomes one gallery item, in the order the page sent them.
                    val urls = images.urls.map { EmojiPreviewParams(it) }
                    // The index is passed on without a range check. For example, urls [a, b, c]
                    // with index 2 opens the gallery on c.
                    val index = images.index
                    ActivityNavigator.openGallery(contract, urls, index, showIndicator = images.showIndicator ?: true, showDownloadButton = images.showDownloadButton ?: true, pictureSource = source)
                    ApiResponse.success()
                }
            }
        }

    /**
     * There is no isValid check here, so any decoded WebPageInfo reaches the contract, whose
     * default onPageInfo does nothing.
     */
    private val webPageInfo = { params: String, contract: WebViewContract ->
        val pageInfo = FormEncoder.parse(params, WebPageInfo::class.java)
        if (pageInfo == null) {
            ApiResponse.failure()
        } else {
            contract.onPageInfo(pageInfo)
            ApiResponse.success()
        }
    }

    /**
     * This works like webPageInfo, but hands the decoded bid info to onAuctionBidPrice.
     */
    private val updateAuctionItemTab = { params: String, contract: WebViewContract ->
        val auctionItemTabInfo = FormEncoder.parse(params, WebAuctionBidPriceInfo::class.java)
        if (auctionItemTabInfo == null) {
            ApiResponse.failure()
        } else {
            contract.onAuctionBidPrice(auctionItemTabInfo)
            ApiResponse.success()
        }
    }

    /**
     * Success is returned as soon as requireLogin is called, not when login ends. The page learns
     * the outcome only through its scripts. A script name "done" is run as "done()".
     */
    private val login = { params: String, contract: WebViewContract ->
            FormEncoder.json().fromJson(params, LoginCallback::class.java, false, false)?.let { callback ->
                AppFeatureFlags.requireLogin(contract.context, {
                    callback.successScript?.let { contract.webView.evaluateJavascript("$it()") }
                }, {
                    // With waitForPage set, the fallback waits for the page to load. If the web
                    // view is not a BuffWebView, the fallback never runs.
                    if (callback.waitForPage) {
                        (contract.webView as? BuffWebView)?.runWhenLoaded {
                            callback.fallbackScript?.let { contract.webView.evaluateJavascript("$it()") }
                        }
                    } else {
                        callback.fallbackScript?.let { contract.webView.evaluateJavascript("$it()") }
                    }
                })
                ApiResponse.success()
            } ?: ApiResponse.failure()
        }

    /**
     * The result is success once the decoded fields are handed to updateRemark, whatever that call
     * then does.
     */
    private val editRemark = { params: String, contract: WebViewContract ->
            FormEncoder.json().fromJson(params, RemarkData::class.java, false, false)?.let { data ->
                MoshiUtil.updateRemark(contract.context, data.goodsId, data.assetId, data.remarkColor, data.remark)
                ApiResponse.success()
            } ?: ApiResponse.failure()
        }

    /**
     * This is registered under "webview_pay". Unlike openEntry, the context itself must be a
     * BuffActivity, because no activity lookup is done. The page path must also pass
     * WebConfig.isExternalPayAllowed.
     */
    private val pay = { params: String, contract: WebViewContract ->
            FormEncoder.json().fromJson(params, PayData::class.java, false, false)?.let { data ->
                val activity = (contract.context as? BuffActivity)
                if (activity != null) {
                    if (!WebConfig.isExternalPayAllowed(data.pagePath)) {
                        ApiResponse.failure()
                    } else {
                        // The when has no else branch, so it must cover every PayMethod. A new
                        // method will not compile until it is mapped here.
                        val payChannel = when (data.method) {
                            PayData.PayMethod.WECHAT -> PayChannel.WE_CHAT
                            PayData.PayMethod.ALIPAY -> PayChannel.ALIPAY
                            PayData.PayMethod.NETEASE_PAY -> PayChannel.NETEASE_PAY
                        }
                        // The first callback passes the encoded error as the argument to the
                        // page's onFail function. The second calls onPaid with no arguments.
                        PayTask(payChannel, activity, {
                            contract.webView.evaluateJavascript("${data.onFail}(${FormEncoder.encode(it)})")
                        }, {
                            contract.webView.evaluateJavascript("${data.onPaid}()")
                        }).start(data.payInfo)

                        // Success means only that the payment task was started. The payment result
                        // reaches the page through the scripts above.
                        ApiResponse.success()
                    }
                } else {
                    ApiResponse.failure()
                }
            } ?: ApiResponse.failure()
        }

    private val informNewlyBoundSteamId = { params: String, contract: WebViewContract ->
            FormEncoder.json().fromJson(params, NewlyBoundSteamId::class.java, false, false)?.let { steamId ->
                contract.webView.launchInView {
                    EventChannels.stringEvents.emit(steamId.steamId)
                }
                ApiResponse.success()
            } ?: ApiResponse.failure()
        }

    // JS bridge API names mapped to their handlers
    private val handlers = mapOf<String, (String, WebViewContract) -> ApiResponse>(
        "closeWebView" to closeWebView,
        "displayImage" to displayImage,
        "openEntry" to openEntry,
        "share" to share,
        "displayImages" to displayImages,
        "webPageInfo" to webPageInfo,
        "login" to login,
        "editRemark" to editRemark,
        "webview_pay" to pay,
        "informNewlyBoundSteamId" to informNewlyBoundSteamId,
        "updateAuctionItemTab" to updateAuctionItemTab,
    )

    /**
     * An unknown api name returns null rather than a failing handler. The returned function always
     * uses the contract given to the constructor.
     */
    override fun createHandler(api: String): ((String) -> ApiResponse)? {
        return handlers[api]?.let { handler ->
            { params ->
                handler(params, contract)
            }
        }
    }
}

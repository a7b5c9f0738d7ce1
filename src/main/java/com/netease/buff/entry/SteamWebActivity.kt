/*
 * Hosts a Steam web page in a WebView, configured by an Args bundle that the companion factories
 * serialize into the launching Intent. onCreate sets up the toolbar and starts initWebView, which
 * either shows a booster or login prompt first or loads the URL at once. The pageLoaded flag lets
 * only one of the prompt, onUserReady and initWebView paths make the initial request. Each
 * finished page runs the page-finished hook: it injects scripts and sets up the screenshot and
 * API-key buttons. A submitted screenshot, a fetched API key or an empty sell-for-offer reply ends
 * the activity.
 */
package com.netease.buff.entry

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import apikey.ApiKeyFetcher
import qe.AppSession
import com.netease.buff.core.BuffActivity
import util.Logger
import boost.BoostStatus
import booster.BoosterService
import com.jakewharton.processphoenix.ProcessPhoenix
import com.netease.buff.core.model.config.P2PManualConfirmConfig
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.SteamConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.buff.market.model.manualConfirm.ScreenShotInfo
import com.netease.buff.market.network.response.BatchResponse
import com.netease.buff.widget.dialog.SteamConfirmationGuideDialog
import com.netease.buff.widget.util.uploadToken.ImageUploadGenTokenResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import appcontext.AppContextHolder
import ky.DebugLog
import com.netease.buff.databinding.PartnerInfoDialogBinding
import com.netease.buff.databinding.SteamWebBinding
import app.tradeview.LoadingDialog
import game.Games
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nav.Restarter
import extensions.show
import app.market.request.BillOrderPartnerSteamInfoRequest
import order.OrderType
import request.SellForOfferRequest
import app.market.request.TradePartnerSteamInfoRequest
import app.resources.ColorRes
import res.StringRes
import com.netease.buff.core.network.OkResult as Success
import screenshot.ScreenShotHelper
import screenshot.ScreenShotResult
import extensions.appendSpanned
import ui.asyncCompute
import extensions.asyncIO
import util.clicked
import extensions.color
import extensions.gone
import extensions.launchOnUI
import utils.launchOnWorkers
import extensions.visible
import extensions.withIOContext
import utils.withMainContext
import ui.dialog.DialogBuilderHelper as DialogFactory
import ui.dialog.FormEncoder as JsonHelper
import util.LinkSpanHelper
import util.SteamPromptHelper
import net.Connectivity
import popup.PopupMenuHelper
import com.netease.buff.widget.view.WebViewHelper
import webconfig.WebConfigHolder
import java.io.Serializable

open class SteamWebActivity : BuffActivity() {

  companion object {

    /**
     * EXTRA_ARG carries the whole Args object; EXTRA_RESULT carries the ScreenShotResult returned
     * after a successful screenshot submission.
     */
    private const val EXTRA_ARG = "_arg"
    private const val EXTRA_RESULT = "_result"

    /**
     * Every factory funnels through here. TradeOfferModeInfo is converted to JSON text before it
     * goes into Args, because it is the one nested model here that does not implement
     * Serializable. The tradeOfferModeInfo property parses it back lazily.
     */
    fun createIntent(
      context: Context, url: String, title: String, mode: Mode = Mode.UNSPECIFIED,
      tradeOfferModeInfo: TradeOfferModeInfo? = null, buyerLoginModeInfo: BuyerLoginModeInfo? = null,
      tradeOfferId: String? = null, enableBoostingPromptOnStartUp: Boolean,
      showAutoFetchApiKeyButton: Boolean = false, enableScreenShot: Boolean = false,
      screenShotInfo: ScreenShotInfo? = null, skipTradeScamCheck: Boolean = false,
      executeJs: String? = null, monitorPageRequest: Boolean = false
    ): Intent {
      val intent = Intent(context, SteamWebActivity::class.java)
      intent.putExtra(
        EXTRA_ARG,
        Args(
          url, title, mode, JsonHelper.toJson(tradeOfferModeInfo), buyerLoginModeInfo,
          tradeOfferId, enableBoostingPromptOnStartUp, showAutoFetchApiKeyButton, enableScreenShot,
          screenShotInfo, skipTradeScamCheck, executeJs, monitorPageRequest
        )
      )
      return intent
    }

    /**
     * The page [url] titled [title] for a caller that waits for its result: with [screenShotMode]
     * its screenshot button hands the capture in as the evidence [screenShotInfo] names. The page
     * signs in to Steam by itself, so [loginRequired] and [forResult] change nothing here.
     */
    @Suppress("UNUSED_PARAMETER")
    fun launchIntent(
      context: Context, url: String, title: String?, loginRequired: Boolean, screenShotMode: Boolean,
      screenShotInfo: ScreenShotInfo?, forResult: Boolean
    ): Intent = createIntent(context, url, title.orEmpty(), enableBoostingPromptOnStartUp = false,
      enableScreenShot = screenShotMode, screenShotInfo = screenShotInfo)

    /**
     * Builds the intent through createIntent and forwards requestCode unchanged to the launcher.
     * extraExecuteJs ends up as Args.executeJs.
     */
    fun launch(
      launcher: ActivityLaunchable, requestCode: Int? = null, url: String, title: String,
      mode: Mode = Mode.UNSPECIFIED, tradeOfferModeInfo: TradeOfferModeInfo? = null,
      buyerLoginModeInfo: BuyerLoginModeInfo? = null, tradeOfferId: String? = null,
      enableBoostingPromptOnStartUp: Boolean, showAutoFetchApiKeyButton: Boolean = false,
      enableScreenShot: Boolean = false, screenShotInfo: ScreenShotInfo? = null,
      skipTradeScamCheck: Boolean = false, extraExecuteJs: String? = null, monitorPageRequest: Boolean = false
    ) {
      val launchableContext = launcher.launchableContext
      launcher.startLaunchableActivity(
        createIntent(
          launchableContext, url, title, mode, tradeOfferModeInfo,
          buyerLoginModeInfo, tradeOfferId, enableBoostingPromptOnStartUp, showAutoFetchApiKeyButton,
          enableScreenShot, screenShotInfo, skipTradeScamCheck, extraExecuteJs, monitorPageRequest
        ),
        requestCode
      )
    }

    /**
     * Travels as a single Serializable extra. Every field must therefore be serializable, which is
     * why the trade-offer info is held as a string.
     */
    data class Args(
      val url: String,
      val title: String,
      val mode: Mode,
      val tradeOfferModeInfoStr: String?,
      val buyerLoginModeInfo: BuyerLoginModeInfo?,
      val tradeOfferId: String?,
      val enableBoostingPromptOnStartUp: Boolean,
      val showAutoFetchApiKeyButton: Boolean,
      val enableScreenShot: Boolean,
      val screenShotInfo: ScreenShotInfo?,
      val skipTradeScamCheck: Boolean,
      val executeJs: String?,
      val monitorPageRequest: Boolean
    ) : Serializable
  }

  /**
   * Reading this throws a cast failure if the activity was started without the EXTRA_ARG extra, so
   * callers must use createIntent or launch.
   */
  private val args: Args by lazy { intent.getSerializableExtra(EXTRA_ARG) as Args }

  val url: String by lazy { args.url }

  /**
   * A null JSON string yields null, and every later check then treats the trade-offer features as
   * absent.
   */
  private val tradeOfferModeInfo: TradeOfferModeInfo? by lazy {
    args.tradeOfferModeInfoStr?.let { str ->
      JsonHelper.parser().fromJson(str, TradeOfferModeInfo::class.java, false, false)
    }
  }

  lateinit var binding: SteamWebBinding

  override val titleResId: Int = StringRes.steam_web_title

  private var promptShown = false

  // Set once the initial URL has been requested
  private var pageLoaded = false

  /**
   * A snapshot taken when the activity is constructed. onPause compares it with the current state
   * to detect a Steam cookie saved while this page was open.
   */
  private val steamBound = hasSteamBinding()

  /**
   * Holds the URL of the latest submitted screenshot, seeded from the caller's ScreenShotInfo. A
   * non-blank value switches the button to retake mode.
   */
  private var screenShotUrl: String? = null

  /**
   * Ensures the screenshot button is configured only on the first finished page, even though every
   * page finish calls its setup.
   */
  private var screenShotButtonInitialized = false

  /**
   * The page-finished callback runs on every finished page in this order: caller JS, P2P script,
   * screenshot button (first time only), then the API-key button.
   */
  open val webViewClient: WebViewHelper.LoadingClient by lazy {
    WebViewHelper.LoadingClient(
      binding.loadingView, url, args.tradeOfferId, this,
      onPageFinished = { view: WebView, pageUrl: String ->
        injectExtraJsFromArguments(pageUrl, view)
        view.injectP2PConfirmScript(pageUrl)
        updateScreenShotButton()
        updateAutoFetchApiKeyButton()
      },
      skipTradeScamCheck = args.skipTradeScamCheck
    )
  }

  /**
   * The page's own title replaces the toolbar title only when the caller passed an empty title.
   */
  open val chromeClient: WebViewHelper.ChromeClient by lazy {
    val toolbarView = binding.toolbarView
    val updateTitleFromPage = args.title.length == 0
    object : WebViewHelper.ChromeClient(toolbarView, updateTitleFromPage) {}
  }

  /**
   * A second trigger for the initial load. If initWebView or a prompt already requested the page,
   * loadInitialUrl returns without doing anything.
   */
  override fun onUserReady() {
    super.onUserReady()
    loadInitialUrl()
  }

  /**
   * pvTitle is set before the blank-URL check, so even an activity that finishes at once records
   * the caller's title.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = SteamWebBinding.inflate(layoutInflater)
    setContentView(binding.container)

    pvTitle = args.title

    if (url.isBlank()) {
      finish()
      return
    }

    binding.toolbarView.setTitle(args.title)

    val contentColor = color(ColorRes.toolbar_content)
    binding.toolbarView.setTitleColor(contentColor)
    binding.toolbarView.setDrawerIconColor(contentColor)

    binding.helpIcon.setColorFilter(contentColor)

    // The loading view stays up until the client reports progress. Its retry calls loadUrl
    // directly and bypasses the pageLoaded guard, so a retry always reloads.
    binding.loadingView.showLoading()
    binding.loadingView.setOnRetryListener {
      loadUrl()
    }

    // initWebView is a suspend function, so it runs in a UI coroutine rather than inline in
    // onCreate.
    launchOnUI {
      initWebView()
    }

    bindAutoFetchApiKeyResult()

    // The same assignment is repeated at the end of initWebView. Both read the same Args field, so
    // the value does not change.
    screenShotUrl = args.screenShotInfo?.url

    // Runs the P2P confirm script once before any page loads. Every page finish runs it again
    // under the same game and monitoring conditions.
    binding.webView.injectP2PConfirmScript("")
  }

  private suspend fun initWebView() {
    binding.webView.setBackgroundColor(color(ColorRes.web_background))
    // The WebView is set up first, then the config holder attaches webViewClient, and only then is
    // the chrome client set. All of this happens before any URL is loaded.
    WebViewHelper.setup(binding.webView, withSaveApi = true, forAnnouncement = false)
    WebConfigHolder.get().load(binding.webView, webViewClient)
    binding.webView.webChromeClient = chromeClient

    // While a prompt is shown, the initial load waits for the prompt's primary action to call
    // loadInitialUrl. onUserReady may also call it, and the pageLoaded guard keeps the load to a
    // single request.
    if (SteamPromptHelper.isEnabled && args.enableBoostingPromptOnStartUp) {
      showPrompt(true)
    } else {
      loadInitialUrl()
    }

    screenShotUrl = args.screenShotInfo?.url
  }

  /**
   * pageLoaded is set inside loadUrl, so the first caller wins. For example, once the prompt's
   * primary action has loaded the page, a later onUserReady does nothing.
   */
  private fun loadInitialUrl() {
    if (pageLoaded) return
    loadUrl()
    onLoadRequested()
  }

  /**
   * A public no-op hook, called only after an initial load request passes the pageLoaded guard.
   */
  fun onLoadRequested() {}

  /**
   * The caller's JS runs only when three conditions hold: the finished URL is not an in-app Entry
   * link, the script is non-empty, and the URL exactly equals the launch URL. For example, after a
   * redirect from the launch URL to a login page, nothing is injected there.
   */
  private fun injectExtraJsFromArguments(url: String, webView: WebView) {
    if (Entry.fromUrl(url) != null) {
      return
    }
    val executeJs = args.executeJs
    if (executeJs.isNullOrEmpty()) {
      return
    }
    if (url != args.url) {
      return
    }
    lifecycleScope.launch {
      withContext(Dispatchers.Main) {
        WebViewHelper.evaluateJs(webView, executeJs)
      }
    }
  }

  /**
   * Runs only when the current game is CS:GO and the caller asked for page-request monitoring. The
   * url argument does not affect what runs.
   */
  private fun WebView.injectP2PConfirmScript(url: String) {
    if (!Games.isCsgo(AppSession.currentGame)) return
    if (!args.monitorPageRequest) return

    WebViewHelper.evaluateJs(this, P2PManualConfirmConfig.confirmScript().trimIndent())
  }

  /**
   * True only when a user is signed in, that user has a Steam ID, and SteamConfig reports a saved
   * cookie for that ID.
   */
  private fun hasSteamBinding(): Boolean {
    val user = AppSession.user
    if (user != null) {
      val steamId = user.steamId
      if (steamId != null) {
        return SteamConfig.isCookieSaved(steamId)
      }
    }
    return false
  }

  /**
   * pageLoaded is set before the request, so any concurrent initial-load path sees it.
   * clearHistory runs after loadUrl, so back navigation does not return to pages from earlier
   * loads.
   */
  private fun loadUrl() {
    if (Logger.isEnabled(Logger.Level.DEBUG)) {
      Logger.tag()
      DebugLog.log("Loading URL $url")
    }
    pageLoaded = true
    binding.webView.loadUrl(url)
    binding.webView.clearHistory()
  }

  /**
   * Runs three network steps in sequence: get an upload token, upload the bitmap, then submit the
   * URL against ScreenShotInfo. Any error message, blank upload URL or missing info resets the
   * button and stops. On success it returns RESULT_OK with the new URL and the previously known
   * URL, then finishes.
   */
  private fun publish(bitmap: Bitmap) {
    binding.screenShot.loading()

    launchOnUI {
      val tokenResult = asyncIO { ScreenShotHelper.requestToken() }.await()
      val token = when (tokenResult) {
        is MessageResult -> {
          toastShort(tokenResult.message)
          binding.screenShot.reset()
          return@launchOnUI
        }
        is Success -> (tokenResult.data as ImageUploadGenTokenResponse).data.token
      }
      val url = asyncCompute { ScreenShotHelper.upload(activity, bitmap, token) }.await()

      if (url.isNullOrBlank()) {
        binding.screenShot.reset()
        return@launchOnUI
      }

      // Without ScreenShotInfo there is nothing to submit against, so the uploaded image is left
      // unsubmitted.
      val info = args.screenShotInfo ?: run {
        binding.screenShot.reset()
        return@launchOnUI
      }

      when (val submitResult = asyncIO { ScreenShotHelper.submit(info, url) }.await()) {
        is MessageResult -> {
          toastShort(submitResult.message)
          binding.screenShot.reset()
          return@launchOnUI
        }
        is Success -> {
          binding.screenShot.done()
          screenShotUrl = url

          Toast.makeText(this@SteamWebActivity, getString(StringRes.screenshot_upload_succeeded), Toast.LENGTH_LONG).show()

          val intent = Intent()
          intent.putExtra(EXTRA_RESULT, ScreenShotResult(screenShotUrl, args.screenShotInfo?.url))
          activity.setResult(Activity.RESULT_OK, intent)
          activity.finish()
        }
      }
    }
  }

  /**
   * Does nothing unless the info has an ID to refresh with and the dialog is still visible. The
   * loading overlay swallows touches while the request runs. A billOrderId takes priority over
   * tradeId: with both "b" and "t" set, only the SELL bill-order request for "b" is made. The
   * request runs on a worker, and the dialog is updated on the main thread.
   */
  private fun refreshDialogPartnerSteamInfo(dialogBinding: PartnerInfoDialogBinding, dialog: AlertDialog) {
    if (tradeOfferModeInfo?.canRefreshPartnerInfo != true) return
    if (!dialog.isShowing) return

    dialogBinding.loadingView.showLoading()
    dialogBinding.loadingView.setOnTouchListener { _, _ -> true }

    launchOnWorkers {
      if (tradeOfferModeInfo?.billOrderId == null) {
        if (tradeOfferModeInfo?.tradeId != null) {
          val tradeId = tradeOfferModeInfo?.tradeId!!
          val result = TradePartnerSteamInfoRequest(tradeId).execute()
          withMainContext {
            SteamConfirmationGuideDialog.onPartnerSteamInfoLoaded(dialog, dialogBinding, result, this@SteamWebActivity, tradeId)
          }
        }
        return@launchOnWorkers
      }
      val billOrderId = tradeOfferModeInfo?.billOrderId!!
      val result = BillOrderPartnerSteamInfoRequest(billOrderId, OrderType.SELL).execute()
      withMainContext {
        SteamConfirmationGuideDialog.onPartnerSteamInfoLoaded(dialog, dialogBinding, result, this@SteamWebActivity)
      }
    }
  }

  /**
   * Each click dismisses the popup before acting. REQUEST_TRADE_OFFER acts only when both the game
   * and the bill order IDs were supplied.
   */
  private fun bindHelpItem(view: View, item: HelpItem, window: PopupWindow) {
    (view as TextView).text = getString(item.textResId)
    view.clicked {
      window.dismiss()
      when (item) {
        HelpItem.ACCESSING_PROBLEMS, HelpItem.UNABLE_TO_ACCEPT_OFFER -> showPrompt(false)
        HelpItem.REQUEST_TRADE_OFFER -> {
          val game = args.buyerLoginModeInfo?.game
          val billOrderIds = args.buyerLoginModeInfo?.billOrderIds
          if (game != null && billOrderIds != null) {
            requestSellForOffer(game, billOrderIds)
          }
        }
        HelpItem.SHOW_BUYER_INFO -> tradeOfferModeInfo?.partnerSteamInfo?.let { showSteamPartnerInfoConfirmDialog(it) }
      }
    }
  }

  /**
   * The progress dialog is shown from a separately queued UI coroutine, so it appears only if the
   * request has not already finished by the time that coroutine runs.
   */
  private fun requestSellForOffer(game: String, billOrderIds: List<String>): Job = launchOnUI {
    val progressDialog = LoadingDialog(activity)
    progressDialog.setTitle(getString(StringRes.request_sell_for_offer_loading))
    var finished = false
    launchOnUI {
      if (!finished) {
        progressDialog.show()
      }
    }
    val result = withIOContext { SellForOfferRequest(game, billOrderIds).execute() }
    finished = true
    progressDialog.dismiss()
    if (result is MessageResult) {
      toastShort(result.message)
    } else if (result is Success) {
      // Duplicate reply messages are merged and sorted. For example, values "x", "x" and "w"
      // become "w\nx", which is shown as a toast.
      var messages: List<String>? = (result.data as BatchResponse).data.values.toSet().sorted().toList()
      if (messages!!.isEmpty()) {
        messages = null
      }
      val message = messages?.joinToString("\n")
      // When the server layer did not handle the reply globally, an empty message list means
      // success: the activity returns RESULT_FIRST_USER and finishes.
      if (!result.handledGlobally) {
        if (message.isNullOrBlank()) {
          setResult(Activity.RESULT_FIRST_USER)
          finish()
        } else {
          toastShort(message)
        }
      }
    }
  }

  /**
   * Steps back through the WebView's history before leaving the activity.
   */
  override fun onBackPressed() {
    if (binding.webView.canGoBack()) {
      binding.webView.goBack()
    } else {
      super.onBackPressed()
    }
  }

  /**
   * The WebView is paused and destroyed before the activity's own teardown.
   */
  override fun onDestroy() {
    binding.webView.onPause()
    binding.webView.destroy()
    super.onDestroy()
  }

  /**
   * If no cookie existed at creation but one exists now, the bind time is recorded. steamBound
   * never changes, so every later pause records the time again.
   */
  override fun onPause() {
    binding.webView.onPause()
    if (!steamBound && hasSteamBinding()) {
      SteamConfig.steamBindTime.update(System.currentTimeMillis())
    }
    super.onPause()
  }

  /**
   * Help buttons are rebuilt on every resume, from the mode and the info supplied at launch.
   */
  override fun onPostResume() {
    super.onPostResume()
    updateHelpButtons()
  }

  override fun onResume() {
    super.onResume()
    binding.webView.onResume()
  }

  /**
   * The bitmap has the WebView's on-screen size. Shifting the canvas by -scrollY draws the visible
   * part: at scrollY 500, content at y=500 lands at the top of the bitmap.
   */
  private fun captureWebView(webView: WebView): Bitmap {
    val bitmap = Bitmap.createBitmap(webView.width, webView.height, Bitmap.Config.ARGB_8888)
    val c = Canvas(bitmap)
    c.translate(0F, -webView.scrollY.toFloat())
    webView.draw(c)
    return bitmap
  }

  /**
   * BUYER_LOGIN can offer a trade-offer request. TRADE_OFFER can offer buyer info and the
   * unable-to-accept help. Other modes offer nothing, which hides both help controls.
   */
  fun updateHelpButtons() {
    val items = ArrayList<HelpItem>()
    when (args.mode) {
      Mode.BUYER_LOGIN -> {
        if (args.buyerLoginModeInfo?.canRequestSellerForOffer == true) {
          items.add(HelpItem.REQUEST_TRADE_OFFER)
        }
      }
      Mode.TRADE_OFFER -> {
        if (tradeOfferModeInfo?.partnerSteamInfo != null) {
          items.add(HelpItem.SHOW_BUYER_INFO)
        }
        if (tradeOfferModeInfo?.showUnableToAcceptOffer == true) {
          items.add(HelpItem.UNABLE_TO_ACCEPT_OFFER)
        }
      }
      else -> {}
    }
    if (items.isEmpty()) {
      binding.helpIcon.gone()
      binding.helpTextButton.gone()
      return
    }
    if (items.size == 1 && items.contains(HelpItem.ACCESSING_PROBLEMS)) {
      binding.helpIcon.gone()
      binding.helpTextButton.visible()
      binding.helpTextButton.clicked {
        showPrompt(false)
      }
    } else {
      binding.helpTextButton.gone()
      // With items to show, the icon opens a popup anchored at its bottom-end, with each row bound
      // by bindHelpItem.
      binding.helpIcon.visible()
      binding.helpIcon.clicked {
        val helpIcon = binding.helpIcon
        PopupMenuHelper.show(
          activity,
          items = items,
          bindItem = { itemView, item, window -> bindHelpItem(itemView, item, window) },
          anchor = helpIcon,
          anchorGravity = Gravity.BOTTOM or Gravity.END,
          popupGravity = Gravity.TOP or Gravity.END,
          widthRatio = 1.0F
        )
      }
    }
  }

  /**
   * Taps are ignored until the client reports that the page finished. A first screenshot is
   * published directly, while a retake needs confirmation in a dialog.
   */
  private fun updateScreenShotButton() {
    if (screenShotButtonInitialized) {
      return
    }
    if (args.enableScreenShot) {
      if (screenShotUrl.isNullOrBlank()) {
        binding.screenShot.setButtonBackgroundStyleColor(ColorRes.screenshot_button)
        binding.screenShot.setText(getString(StringRes.screenshot_take))
      } else {
        binding.screenShot.setButtonBackgroundStyleColor(ColorRes.screenshot_button_done)
        binding.screenShot.setText(getString(StringRes.screenshot_retake))
      }
      binding.screenShot.visible()
      binding.screenShot.clicked {
        if (!webViewClient.isPageFinished()) {
          return@clicked
        }
        if (screenShotUrl.isNullOrBlank()) {
          publish(captureWebView(binding.webView))
        } else {
          DialogFactory.get(activity)
            .setTitle(StringRes.screenshot_retake_title)
            .setMessage(StringRes.screenshot_retake_message)
            .setPositiveButton(StringRes.confirm) { _, _ ->
              publish(captureWebView(binding.webView))
            }
            .setNegativeButton(StringRes.cancel) { _, _ -> }
            .show()
        }
      }
    } else {
      binding.screenShot.gone()
    }
    // The flag is set even when screenshots are disabled, so later page finishes skip this method
    // entirely.
    screenShotButtonInitialized = true
  }

  /**
   * Runs on every finished page, so the click handler is set again after each navigation.
   */
  private fun updateAutoFetchApiKeyButton() {
    if (args.showAutoFetchApiKeyButton) {
      binding.autoFetchApiKeyButton.visible()
      binding.autoFetchApiKeyButton.clicked {
        autoFetchApiKeyResult()
      }
    } else {
      binding.autoFetchApiKeyButton.gone()
    }
  }

  /**
   * Any non-empty key emitted while the activity's lifecycle scope is active closes the page on
   * the main thread. Empty or null emissions are ignored.
   */
  private fun bindAutoFetchApiKeyResult() {
    ApiKeyFetcher.resultFlow().onEach { apiKey ->
      if (!apiKey.isNullOrEmpty()) {
        withMainContext {
          finish()
        }
      }
    }.launchIn(lifecycleScope)
  }

  /**
   * Starts the fetcher against this WebView on the main thread. Completion arrives through the
   * flow bound in bindAutoFetchApiKeyResult.
   */
  private fun autoFetchApiKeyResult() {
    lifecycleScope.launch {
      withContext(Dispatchers.Main) {
        ApiKeyFetcher.start(binding.webView)
      }
    }
  }

  /**
   * Chooses the booster prompt when a booster is available and the mode prompt otherwise. It
   * stores whether the chosen prompt reported being shown.
   */
  private fun showPrompt(allowCountDown: Boolean) {
    promptShown = if (SteamPromptHelper.boosterAvailable) {
      showBoosterPrompt(allowCountDown)
    } else {
      showModePrompt(allowCountDown)
    }
  }

  /**
   * When boosting has started, it uses the configured Q&A prompt or a built-in one whose secondary
   * action opens the helper. Otherwise it uses the mode's booster prompt under its own key. In
   * both cases the primary action performs the initial load.
   */
  private fun showBoosterPrompt(allowCountDown: Boolean): Boolean {
    return if (BoosterService.status.value == BoostStatus.STARTED) {
      val prompt = AppSession.appConfig.appDataConfig.boosterConfig?.qnaWhenBoosted ?: PromptTextConfig(
        "SteamWeb.started", getString(StringRes.booster_steam_web_started_message),
        negativeText = getString(StringRes.cancel),
        positiveText = getString(StringRes.booster_restart),
        buttonType = PromptTextConfig.ButtonType.CANCEL.value,
        countdown = 0L
      )

      prompt.adjustLaunchCountDownDuration(allowCountDown).show(activity, {
        loadInitialUrl()
      }, secondaryButtonProvider = {
        SteamPromptHelper.show(activity, true, true)
      })
    } else {
      val prompt = when (args.mode) {
        Mode.BUYER_LOGIN, Mode.UNSPECIFIED -> SteamPromptHelper.boosterLoginPrompt(activity, 0L, true)
        Mode.TRADE_OFFER -> SteamPromptHelper.boosterTradeOfferPrompt(activity, 0L, true)
      }
      val entry = prompt?.adjustLaunchCountDownDuration(allowCountDown)?.copy(
        identifyKey = "SteamWeb.notStarted",
        buttonType = PromptTextConfig.ButtonType.CANCEL.value
      )

      entry.show(activity, {
        loadInitialUrl()
      }, secondaryButtonProvider = {
        SteamPromptHelper.show(activity)
      })
    }
  }

  /**
   * While offline, the non-cancelable error dialog is shown alone and the method returns true. The
   * page then loads only if the user cancels the dialog or onUserReady runs; the other button
   * restarts the app.
   */
  private fun showModePrompt(allowCountDown: Boolean): Boolean {
    val messageRes = when (args.mode) {
      Mode.BUYER_LOGIN -> StringRes.steam_web_login_error
      Mode.TRADE_OFFER -> StringRes.steam_web_trade_offer_error
      Mode.UNSPECIFIED -> StringRes.steam_web_trade_offer_error
    }

    val unexpectedErrorAlertDialog = DialogFactory.get(activity)
      .setMessage(messageRes)
      .setPositiveButton(StringRes.restart_app) { _, _ ->
        ProcessPhoenix.triggerRebirth(AppContextHolder.get(), Restarter.intentFor(activity))
      }
      .setNegativeButton(StringRes.cancel) { _, _ ->
        loadInitialUrl()
      }.setCancelable(false).build()

    if (Connectivity.isOffline()) {
      unexpectedErrorAlertDialog.show()
      return true
    }

    // UNSPECIFIED uses the login prompt, although its error text is the trade-offer one.
    val prompt = when (args.mode) {
      Mode.BUYER_LOGIN, Mode.UNSPECIFIED -> SteamPromptHelper.loginPrompt(activity, 0L)
      Mode.TRADE_OFFER -> SteamPromptHelper.tradeOfferPrompt(activity, 0L)
    }
    val entry = prompt?.copy(buttonType = PromptTextConfig.ButtonType.CANCEL.value)
      ?.adjustLaunchCountDownDuration(allowCountDown)

    // Opens the helper, then shows the error dialog after one second unless the activity is
    // already finishing.
    val onSecondary: () -> Unit = {
      SteamPromptHelper.show(activity)

      binding.toolbarView.postDelayed({
        if (!isFinishing) {
          unexpectedErrorAlertDialog.show()
        }
      }, 1000L)
    }

    // Without a prompt, the secondary path runs at once and the method reports that no prompt was
    // shown.
    return if (entry != null) {
      entry.show(activity, {
        loadInitialUrl()
      }, secondaryButtonProvider = {
        onSecondary()
      })
    } else {
      onSecondary()
      false
    }
  }

  /**
   * Builds the note from three parts: a start (seller wording for P2P S2B sellers), a refresh
   * phrase that is a clickable link only when refreshing is possible, and an end. The default
   * countdown comes from the app config.
   */
  private fun showSteamPartnerInfoConfirmDialog(
    display: P2PTradePartnerSteamInfoDisplay,
    duration: Long = AppSession.appConfig.appDataConfig.p2PTradeConfig.steamInfoConfirmCountDownSeconds
  ) {
    val dialogBinding = PartnerInfoDialogBinding.inflate(layoutInflater)
    val dialog = DialogFactory.get(this).setView(dialogBinding.root).setCancelable(false).show().alertDialog
    val noteStart = if (tradeOfferModeInfo?.isP2PS2BSeller == true) {
      resources.getString(StringRes.partner_info_confirm_note_start_seller)
    } else {
      resources.getString(StringRes.partner_info_confirm_note_start)
    }
    val builder = SpannableStringBuilder()
    builder.appendSpanned(noteStart)
    if (tradeOfferModeInfo?.canRefreshPartnerInfo == true) {
      LinkSpanHelper.appendTemplate(
        builder, resources,
        mapOf(resources.getString(StringRes.partner_info_confirm_note_refresh) to "refresh"),
        linkPrefix = "", linkSuffix = "",
        onLinkClick = { _, _ ->
          refreshDialogPartnerSteamInfo(dialogBinding, dialog)
        }
      )
    } else {
      builder.appendSpanned(resources.getString(StringRes.partner_info_confirm_note_refresh))
    }
    builder.appendSpanned(resources.getString(StringRes.partner_info_confirm_note_end))
    builder.appendSpanned(" ")
    SteamConfirmationGuideDialog.show(this, this, dialogBinding, display, builder, duration, onConfirm = {
      dialog.dismiss()
    })
  }

  /**
   * Turns the countdown on or off. With a countdown, 0 or 1 becomes 180 while 60 is kept. Without
   * one, any value of 1 or more becomes 0, and 0 is returned unchanged.
   */
  private fun PromptTextConfig.adjustLaunchCountDownDuration(allowCountDown: Boolean): PromptTextConfig {
    if (allowCountDown) {
      if (countdown <= 1) {
        return copy(countdown = 180L)
      }
    } else if (countdown >= 1) {
      return copy(countdown = 0L)
    }
    return this
  }

  /**
   * Stored directly in Args, so it implements Serializable.
   */
  data class BuyerLoginModeInfo(
    val canRequestSellerForOffer: Boolean = false,
    // 请求发起的游戏
    val game: String? = null,
    val billOrderIds: List<String>? = null
  ) : Serializable

  /**
   * Parsed from JSON by Moshi, so it travels inside Args only as JSON text.
   */
  @JsonClass(generateAdapter = true)
  data class TradeOfferModeInfo(@Json(name = "partnerSteamInfo") val partnerSteamInfo: P2PTradePartnerSteamInfoDisplay? = null,
                                @Json(name = "billOrderId") val billOrderId: String? = null,
                                @Json(name = "tradeId") val tradeId: String? = null,
                                @Json(name = "showUnableToAcceptOffer") val showUnableToAcceptOffer: Boolean = true,
                                // 是否P2P S2B的卖家
                                @Json(name = "isP2PS2BSeller") val isP2PS2BSeller: Boolean = false) {
    /**
     * Computed once at construction: true when either a bill order ID or a trade ID is present.
     */
    val canRefreshPartnerInfo = billOrderId != null || tradeId != null
  }

  /**
   * Each item carries the string resource shown in its help popup row.
   */
  enum class HelpItem(val textResId: Int) {

    ACCESSING_PROBLEMS(StringRes.steam_web_help_accessing_problems), REQUEST_TRADE_OFFER(StringRes.steam_web_help_request_trade_offer), UNABLE_TO_ACCEPT_OFFER(StringRes.steam_web_help_unable_to_accept_offer), SHOW_BUYER_INFO(StringRes.steam_web_help_show_buyer_info)
  }

  /**
   * UNSPECIFIED gets the login prompts and no help items.
   */
  enum class Mode {
    BUYER_LOGIN, TRADE_OFFER, UNSPECIFIED
  }

}

/*
 * Runs the Steam settings page and the retrieval flow behind its Steam buttons. refreshBindings
 * fills each page section from AppSession's current user. The buttons call startAutoRetriever,
 * which writes a SolreLinState to the view model and, in a fresh scope, collects each following
 * state into processState. processState moves the flow through Steam ID binding, the cookie check,
 * Steam login and the retrieval dialog. There retrieveSteamInfo runs the inventory, trade URL and
 * optional API key requests side by side, merges each answer into the dialog data, and
 * renderDialog redraws the dialog from it. Idle ends the flow by cancelling the scope.
 */
package com.netease.buff.settings_steam.ui

import app.account.AccountManager
import android.content.Intent
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.activity.viewModels
import com.netease.buff.R as AppR
import com.netease.buff.account.model.User
import com.netease.buff.core.model.AppDataConfig
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.network.ApiCrypt
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.settings_steam.network.request.UpdateTradeUrlRequest
import com.netease.buff.settings_steam.network.request.SetApiKeyRequest
import com.netease.buff.settings_steam.network.response.AutoRetrieveTradeUrlResponse
import com.netease.buff.settings_steam.network.response.AutoSetApiKeyResponse
import com.netease.buff.settings_steam.network.response.MakeSteamInventoryPublicResponse
import com.netease.buff.settings_steam.network.response.SteamTradableStateResponse
import app.endpoints.ApiEndpoints
import ui.dialog.DialogBuilderHelper
import ui.dialog.DelayHelper as Delays
import ui.dialog.HighlightTextFormatter
import qe.AppSession
import com.netease.buff.core.BuffActivity
import com.netease.buff.account.network.UserRequest
import com.netease.buff.core.model.config.SteamConfig
import ky.DebugLog
import com.netease.buff.databinding.ActivitySteamSettingsBinding
import com.netease.buff.databinding.DialogSteamRetrieveBinding
import drawable.LoadingBackgroundDrawable
import feature.Features
import launcher.EntryLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import com.netease.buff.core.network.OkResult
import prefs.SteamRetrievePrefs
import prefs.hasPendingTradeUrl
import prefs.isAutoRetrieveEnabled
import prefs.savePendingTradeUrl
import router.SteamSettingsRouter
import com.netease.buff.R
import spans.CenteredImageSpan
import steamcookie.SteamCookieManager
import solrelin.SolreLinState
import solrelin.SolreLinViewModel
import extensions.appendSpanned
import extensions.clickWithDebounce
import extensions.dp
import extensions.disable
import extensions.enable
import util.resetState
import util.showSnackbar
import extensions.getColorCompat
import extensions.getDrawableCompat
import extensions.hide
import extensions.launchOnUI
import util.safeSubstring
import util.setTextIfChanged
import extensions.show
import extensions.withIOContext
import kotlin.math.max
import kotlin.math.pow
import kotlin.random.Random
import androidx.appcompat.app.AppCompatActivity
import com.netease.buff.core.model.BasicJsonResponse

/**
 * Steam settings page: Steam ID binding, trade URL, privacy, P2P and cookie settings, and the automatic
 * retrieval dialog.
 */
class SolreLinActivity : BuffActivity() {

    /** Display phase of the retrieval dialog. */
    enum class DialogState {
        /** Dialog just shown, retrieval not started yet. */
        SHOWN,

        /** Retrieval in progress. */
        PROCESSING,

        /** Retrieval round completed, results available. */
        DONE
    }

    /**
     * Tracks whether user manually edited trade URL in current page lifecycle.
     */
    private var tradeUrlEdited: Boolean = false

    /**
     * Set in onCreate before anything reads it; the bind methods and the request helpers below all
     * write into these views.
     */
    private lateinit var binding: ActivitySteamSettingsBinding

    /**
     * Coroutine scope for auto-retriever collector.
     */
    private var retrieverScope: CoroutineScope? = null

    /**
     * Arguments this page was opened with, read once through SteamSettingsRouter; both entryType
     * and the API key prefill in onCreate come from it.
     */
    private val facade: SteamSettingsRouter.Args by lazy { SteamSettingsRouter.getArgs(this) }

    /**
     * Decides in onCreate which block, if any, is brought forward: TRADE_URL scrolls the trade URL
     * highlight into view, and API_KEY opens the manual key field.
     */
    private val entryType: SteamSettingsRouter.Highlight? by lazy { facade.highlight }

    /** State machine driver for page and dialog transitions. */
    private val viewModel: SolreLinViewModel by viewModels()

    /**
     * Dialog fake-progress targets are stable within current dialog lifetime.
     */
    private val fakeProgressTargets: MutableMap<Int, Double> = mutableMapOf()

    /**
     * Gives the prompt only when the API key call failed as a MessageResult whose response is an
     * AutoSetApiKeyResponse with code "Set Trade Info Family View Limit" and a prompt that has
     * both a non-blank message and an entry. Every other case, a null result included, gives null.
     * renderHeader and updateDialogButtons both switch to help whenever this is non-null.
     */
    fun ValidatedResult<AutoSetApiKeyResponse>?.findLimitPrompt(): PromptTextConfig? {
        val response = (this as? MessageResult<AutoSetApiKeyResponse>)?.response as? AutoSetApiKeyResponse ?: return null
        val config = response.promptText ?: return null
        if (config.message.isNullOrBlank()) return null
        if (config.entry == null) return null
        return if (response.code == "Set Trade Info Family View Limit") {
            config
        } else {
            null
        }
    }

    /**
     * Builds the retrieval dialog for the state's trade URL and encrypted cookie, then draws it.
     * isNotInBlockList becomes skipApiKey, and processState passes !Features.isP2pEnabled() here,
     * so the API key row and request are left out whenever P2P is off.
     */
    fun showSteamIdDialog(isNotInBlockList: Boolean, state: SolreLinState.ShowRetrieveDialog) {
        val userInput = DialogSteamRetrieveBinding.inflate(layoutInflater)
        // Not cancellable, so the dialog closes only through its own buttons.
        val dialog = DialogBuilderHelper.builder(activity)
            .setView(userInput.root)
            .setCancelable(false)
            .show()
            .alertDialog
        // Both timestamps start at the same instant. markRetrieving and the retry button later
        // replace startTime, and the progress labels measure elapsed time from it.
        val dialogState = SolreLinState.DialogData(
            state.tradeUrl,
            state.encryptedConfig,
            SystemClock.elapsedRealtime(),
            SystemClock.elapsedRealtime(),
            userInput,
            dialog,
            skipApiKey = isNotInBlockList
        )

        // Cleared per dialog, so each new dialog draws fresh random targets for its rows. Within
        // one dialog, retries included, a row keeps its target and so its speed.
        fakeProgressTargets.clear()
        // The current state here is still ShowRetrieveDialog, so unless the data already counts as
        // done the dialog opens in the SHOWN phase.
        renderDialog(dialogState)

        // With autoStart the round begins at once, without waiting for the start button.
        if (state.autoStart) {
            markRetrieving(dialogState)
        }
    }

    /**
     * Continues the flow once a Steam ID exists. A cookie saved for the current user's steamId
     * opens the retrieval dialog. Without one, a normal check (isTest false) asks for Steam login,
     * while the recheck after returning from login (isTest true) ends in Idle, so a login that
     * saved no cookie is not asked for again. shouldApplyChangeAfterWards travels on as the
     * states' autoStart flag.
     */
    fun processTradeUrl(tradeUrl: String, isTest: Boolean, shouldApplyChangeAfterWards: Boolean) {
        val steamId = AppSession.currentUser()?.steamId.orEmpty()
        if (SteamConfig.isCookieSaved(steamId)) {
            val entity = SteamConfig.getCookie(steamId)
            // The saved Steam cookie is encrypted once here and carried in the dialog data for
            // every retrieval request.
            viewModel.state.value = SolreLinState.ShowRetrieveDialog(
                tradeUrl,
                shouldApplyChangeAfterWards,
                ApiCrypt.encrypt(entity)
            )
        } else {
            if (isTest) {
                setIdle()
            } else {
                viewModel.state.value = SolreLinState.AskSteamLogin(tradeUrl, shouldApplyChangeAfterWards)
            }
        }
    }

    /** Resumes the trade URL check after returning from the Steam login page. */
    fun resumeAfterBind() {
        // A result that arrives in any state other than WaitingSteamLogin ends the flow. Otherwise
        // the saved trade URL and autoStart carry over.
        val oldState = viewModel.state.value
        if (oldState !is SolreLinState.WaitingSteamLogin) return setIdle()
        // RecheckTradeUrl reaches processTradeUrl with isTest true.
        viewModel.state.value = SolreLinState.RecheckTradeUrl(oldState.tradeUrl, oldState.autoStart)
    }

    /**
     * True only for a failed API key call whose code is "Need Manual Set Api Key"; null or
     * OkResult gives false. It picks the notice text in renderStatus, the manual-key subtitle in
     * renderHeader and the set-key button in updateDialogButtons.
     */
    fun ValidatedResult<AutoSetApiKeyResponse>?.needManualSetApiKey(): Boolean {
        val response = (this as? MessageResult<AutoSetApiKeyResponse>)?.response ?: return false
        return "Need Manual Set Api Key" == response.code
    }

    /**
     * Reads the key carried in the failure response's data, so updateDialogButtons can hand it to
     * the manual entry screen. Gives null when the result is not a MessageResult or carries no
     * key.
     */
    fun ValidatedResult<AutoSetApiKeyResponse>.fetchApiKey(): String? {
        val response = (this as? MessageResult<AutoSetApiKeyResponse>)?.response ?: return null
        return (response as? AutoSetApiKeyResponse)?.data?.apiKey
    }

    /**
     * The auto-fill button shows only when auto retrieval is enabled in SteamRetrievePrefs. Unlike
     * the other Steam buttons it is not wrapped in runIfSteamBound, so when the view model has no
     * Steam ID the flow goes to AskBindSteamId and offers binding.
     */
    fun bindAutoFill(binding: ActivitySteamSettingsBinding) {
        if (isAutoRetrieveEnabled(SteamRetrievePrefs)) {
            binding.autoFill.show()
            binding.autoFill.clickWithDebounce {
                startAutoRetriever(SolreLinState.AutoFill(true))
            }
        } else {
            binding.autoFill.hide()
        }
    }

    /**
     * Draws the Steam ID row and its button from user. A blank steamId shows the not-bound text
     * and a bind button. A bound one shows the ID followed by a link icon, opens the profile page
     * on tap, and offers unbind only when steamUnbindEnabled.
     */
    fun bindSteamId(binding: ActivitySteamSettingsBinding, user: User) {
        binding.bindSteamId.show()
        if (user.steamId.isNullOrBlank()) {
            // Not bound
            binding.steamId.setText(getString(R.string.settings_steam__notBound))
            binding.bindSteamId.setText(getString(R.string.settings_steam__bind))
            binding.bindSteamId.isEnabled = true
            binding.bindSteamId.isClickable = true
            // Binding opens BindSteamActivity; its result comes back through onActivityResult to
            // resumeSteamIdCheck.
            binding.bindSteamId.clickWithDebounce { openBindSteam() }
            binding.steamPrivacyAction.setText(getString(R.string.settings_steam__privacy_set))
        } else {
            // Bound
            val builder = SpannableStringBuilder()
            builder.appendSpanned(getString(R.string.settings_steam__boundSteamId_id))
            builder.appendSpanned(": ")
            builder.appendSpanned(user.steamId ?: "")
            builder.appendSpanned(" ")
            // Icon edge in pixels for 20dp, e.g. 60 at a density of 3.
            val size = resources.dp(20)
            val drawable = getDrawableCompat(R.drawable.settings_steam__ic_link).mutate()
            // Draws the link icon at a fixed square size
            val icon: Drawable = object : Drawable() {
                override fun draw(canvas: Canvas) {
                    drawable.bounds = bounds
                    drawable.draw(canvas)
                }

                override fun setAlpha(alpha: Int) {
                    drawable.alpha = alpha
                }

                override fun setColorFilter(colorFilter: ColorFilter?) {
                    drawable.colorFilter = colorFilter
                }

                @Deprecated("Deprecated in Java")
                override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

                override fun getIntrinsicWidth(): Int = size

                override fun getIntrinsicHeight(): Int = size
            }
            icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
            // Shift the icon up so it sits on the text baseline
            val top = -size * 19 / 80
            // With size 60, top is (-60*19)/80 = -1140/80 = -14 by integer division, so the bounds
            // become 0,-14,60,46. The icon is then drawn 14px higher than plain baseline alignment
            // would place it.
            icon.setBounds(0, top, size, size + top)
            // The image rides on a single space character, so the icon takes up one character's
            // place in the text.
            builder.appendSpanned(" ", ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE))
            builder.appendSpanned("\u3000")
            binding.steamId.setText(builder)
            binding.steamId.clickWithDebounce {
                // Opens this steamId's Steam community profile in the in-app web page, with an
                // empty title.
                WebActivity.launch(activity, url = "https://steamcommunity.com/profiles/" + user.steamId, title = "")
            }

            if (user.steamUnbindEnabled) {
                binding.bindSteamId.setText(getString(R.string.settings_steam__unbind))
                binding.bindSteamId.isEnabled = true
                binding.bindSteamId.isClickable = true
                binding.bindSteamId.clickWithDebounce {
                    // Unbinding runs as a web page at the endpoint built for this steamId.
                    val url = ApiEndpoints.unbindSteamOpenidLogin(user.steamId.orEmpty())
                    val title = getString(R.string.title_unbindSteam)
                    WebActivity.launch(activity, url = url, title = title)
                }
            } else {
                // Disabled and non-clickable, and relabelled with the unbind-disabled text.
                binding.bindSteamId.isEnabled = false
                binding.bindSteamId.isClickable = false
                binding.bindSteamId.disable()
                binding.bindSteamId.setText(getString(R.string.settings_steam__unbindDisabled))
            }
        }
    }

    fun bindNote(binding: ActivitySteamSettingsBinding) {
        // The whole note block opens the help settings page; the note text itself goes through
        // HighlightTextFormatter.
        binding.noteBlock.clickWithDebounce {
            val url = ApiEndpoints.helpSetting()
            val title = getString(R.string.accountSetting_help)
            WebActivity.launch(activity, null, url, title, syncTitle = false)
        }

        binding.note.setText(HighlightTextFormatter.format(getString(R.string.settings_steam__note_2)))
    }

    /**
     * Shows the P2P row only when the feature is on. The user's steamApiKeyState is matched
     * against each ValidityState value. The matched state picks both the label and its colour, and
     * no match falls back to the unknown text in the invalid colour.
     */
    fun bindP2pSettings(binding: ActivitySteamSettingsBinding, user: User) {
        if (Features.isP2pEnabled()) {
            binding.p2pSettings.show()
            binding.p2pSettingsAction.show()
            val builder = SpannableStringBuilder()
            builder.appendSpanned(getString(R.string.p2pSetting_title))
            builder.appendSpanned(" - ")
            val state = User.ValidityState.values().firstOrNull { it.value == user.steamApiKeyState }
            val text = when (state) {
                User.ValidityState.UNSPECIFIED -> getString(R.string.p2pSetting_state_empty) to R.color.settings_steam__state_success
                User.ValidityState.VALID -> getString(R.string.p2pSetting_state_valid) to R.color.settings_steam__state_valid
                User.ValidityState.INVALID -> getString(R.string.p2pSetting_state_invalid) to R.color.settings_steam__state_invalid
                null -> getString(R.string.p2pSetting_state_unknown) to R.color.settings_steam__state_invalid
            }
            // Only the state part gets the colour span; the title and separator keep the row's own
            // colour.
            builder.appendSpanned(text.first, ForegroundColorSpan(getColorCompat(text.second)))
            binding.p2pSettings.setText(builder)
            binding.p2pSettingsAction.clickWithDebounce {
                // Starts the same AutoFill flow as the auto-fill, trade URL, privacy and cookie
                // buttons, but only when a Steam ID is bound.
                runIfSteamBound { startAutoRetriever(SolreLinState.AutoFill(true)) }
            }
        } else {
            binding.p2pSettings.hide()
            binding.p2pSettingsAction.hide()
        }
    }

    /**
     * The action label reads update when SteamCookieManager already holds a cookie and set
     * otherwise. Either way the click starts the shared retrieval flow, whose SteamIdReady step
     * calls SteamCookieManager.ensureCookie.
     */
    fun bindCookieSettings(binding: ActivitySteamSettingsBinding) {
        if (Features.isSteamCookieSettingEnabled()) {
            binding.steamCookieSettings.show()
            binding.steamCookieSettingsAction.show()
            val builder = SpannableStringBuilder()
            builder.appendSpanned(getString(R.string.steamCookieSetting_title))
            binding.steamCookieSettings.setText(builder)
            binding.steamCookieSettingsAction.setText(
                if (SteamCookieManager.hasCookie()) getString(R.string.steamCookieSetting_update)
                else getString(R.string.steamCookieSetting_set)
            )
            binding.steamCookieSettingsAction.clickWithDebounce {
                runIfSteamBound { startAutoRetriever(SolreLinState.AutoFill(true)) }
            }
        } else {
            binding.steamCookieSettings.hide()
            binding.steamCookieSettingsAction.hide()
        }
    }

    /**
     * Sets both dialog buttons for the phase. SHOWN offers start and close. PROCESSING shows a
     * disabled done button and a cancel button. In DONE the positive button always dismisses and
     * goes Idle, labelled done only when allSucceeded. The negative button is picked by priority:
     * family-view limit help, the help page when all Steam steps failed, manual API key entry,
     * tradable-state retry, a details page, or no button.
     */
    fun updateDialogButtons(state: DialogState, dialogState: SolreLinState.DialogData) {
        val details = dialogState.binding
        when (state) {
            DialogState.SHOWN -> {
                details.positiveButton.enable()
                details.positiveButton.setText(getString(R.string.settings_steam__retrieve__start))
                // Start goes through markRetrieving, which stamps a new startTime before writing
                // StartRetrieving.
                details.positiveButton.clickWithDebounce { markRetrieving(dialogState) }
                details.negativeButton.show()
                details.negativeButton.setText(getString(R.string.settings_steam__retrieve__close))
                details.negativeButton.clickWithDebounce {
                    // Each close path dismisses the dialog and sets Idle, which re-renders the
                    // page and cancels the retriever scope along with its requests and animation.
                    dialogState.dialog.dismiss()
                    setIdle()
                }
            }

            DialogState.DONE -> {
                // Both branches do the same thing on click; only the label differs.
                if (dialogState.allSucceeded) {
                    details.positiveButton.resetState()
                    details.positiveButton.setText(getString(R.string.settings_steam__retrieve__done))
                    details.positiveButton.clickWithDebounce {
                        dialogState.dialog.dismiss()
                        setIdle()
                    }
                } else {
                    details.positiveButton.resetState()
                    details.positiveButton.setText(getString(R.string.settings_steam__retrieve__close))
                    details.positiveButton.clickWithDebounce {
                        dialogState.dialog.dismiss()
                        setIdle()
                    }
                }

                // These three values come from the tradable-state result and are used only when
                // none of the three help cases below returns first.
                var showHelpUrl = false
                var helpUrl: String? = null
                var canRetry = false
                when (val result = dialogState.tradableStateResult) {
                    is OkResult -> {
                        val data = result.data.data
                        val tradableState = SteamTradableStateResponse.TradableState.values()
                            .firstOrNull { it.value == data.state }
                        when (tradableState) {
                            SteamTradableStateResponse.TradableState.VALID -> {}
                            SteamTradableStateResponse.TradableState.HOLD,
                            SteamTradableStateResponse.TradableState.LIMITED,
                            SteamTradableStateResponse.TradableState.INVALID -> {
                                // HOLD, LIMITED and INVALID offer the details button only when the
                                // server sent a non-blank URL.
                                showHelpUrl = !data.url.isNullOrBlank()
                                helpUrl = data.url
                            }

                            SteamTradableStateResponse.TradableState.UNKNOWN,
                            null -> {
                                // A blank URL counts as none here. The negative button is shown
                                // now but may still be relabelled or hidden by the checks below.
                                helpUrl = data.url?.takeUnless { it.isBlank() }
                                showHelpUrl = helpUrl != null
                                details.negativeButton.show()
                            }
                        }
                    }

                    is MessageResult -> {
                        // A failed query offers retry; canRetry wins below, so this URL is not
                        // used by the button.
                        helpUrl = ApiEndpoints.helpSetting()
                        canRetry = true
                    }

                    null -> {
                        // No tradable-state answer yet means no retry and no details, so unless a
                        // later case applies the negative button is hidden.
                        helpUrl = ApiEndpoints.helpSetting()
                    }
                }

                val config = dialogState.apiKeyResult.findLimitPrompt()
                if (config != null) {
                    details.negativeButton.show()
                    details.negativeButton.setText(getString(R.string.settings_steam__retrieve__help))
                    details.negativeButton.clickWithDebounce {
                        setIdle()
                        // findLimitPrompt only returns a config whose entry is non-null.
                        EntryLauncher.launch(this, config.entry!!)
                        dialogState.dialog.dismiss()
                    }
                    return
                }

                // Taken only when every Steam step failed while the tradable state loaded, the
                // same case in which renderHeader shows the help subtitle.
                if (isAllResultsLoaded(dialogState)) {
                    details.negativeButton.show()
                    details.negativeButton.setText(getString(R.string.settings_steam__retrieve__help))
                    details.negativeButton.clickWithDebounce {
                        setIdle()
                        val url = ApiEndpoints.helpSetting()
                        val title = resources.getString(AppR.string.help)
                        WebActivity.launch(this, url = url, title = title)
                        dialogState.dialog.dismiss()
                    }
                    return
                }

                if (dialogState.apiKeyResult.needManualSetApiKey()) {
                    // A missing key is passed on as an empty string.
                    val apiKey = dialogState.apiKeyResult?.fetchApiKey() ?: ""
                    details.negativeButton.show()
                    details.negativeButton.setText(getString(R.string.settings_steam__retrieve__setApiKey))
                    details.negativeButton.clickWithDebounce {
                        setIdle()
                        EntryLauncher.openManualApiKey(this, apiKey)
                        dialogState.dialog.dismiss()
                    }
                    return
                }

                // Neither a retry nor a details page applies, so the negative button is hidden.
                if (!canRetry && !showHelpUrl) {
                    details.negativeButton.hide()
                    return
                }

                details.negativeButton.show()
                if (canRetry) {
                    details.negativeButton.setText(getString(R.string.settings_steam__retrieve__retry))
                    details.negativeButton.clickWithDebounce {
                        // Retry keeps the Steam step results and asks only for the tradable state
                        // again. The new startTime restarts the row's progress from 0%, and the
                        // cleared result makes renderTradableState show progress again.
                        viewModel.state.value = SolreLinState.StartRetrievingTradableState(
                            dialogState.copy(
                                startTime = SystemClock.elapsedRealtime(),
                                tradableStateResult = null
                            )
                        )
                    }
                    return
                }

                details.negativeButton.setText(getString(R.string.settings_steam__retrieve__viewDetails))
                // Reaching this line needs showHelpUrl, which is only set together with a
                // non-blank helpUrl, so url is non-null here.
                val url = helpUrl
                details.negativeButton.clickWithDebounce {
                    setIdle()
                    openTradeHelpScreen(url ?: "")
                }
            }

            DialogState.PROCESSING -> {
                // The done button shows but stays disabled until the round ends. Cancel dismisses
                // and goes Idle, and the cancelled scope then drops any late responses.
                details.positiveButton.show()
                details.positiveButton.setText(getString(R.string.settings_steam__retrieve__done))
                details.positiveButton.isClickable = false
                details.positiveButton.disable()
                details.negativeButton.show()
                details.negativeButton.setText(getString(R.string.settings_steam__cancel))
                details.negativeButton.clickWithDebounce {
                    dialogState.dialog.dismiss()
                    setIdle()
                }
            }
        }
    }

    fun renderDialog(dialogState: SolreLinState.DialogData) {
        // isDone on the data wins. Otherwise the dialog counts as PROCESSING only while the view
        // model is in Retrieving or RetrievingTradableState, so the same data drawn from any other
        // state, e.g. ShowRetrieveDialog when the dialog opens, shows SHOWN. Header, status rows,
        // tradable state and buttons are then drawn from that one phase.
        val state = when {
            dialogState.isDone -> DialogState.DONE
            viewModel.state.value !is SolreLinState.Retrieving &&
                    viewModel.state.value !is SolreLinState.RetrievingTradableState -> DialogState.SHOWN

            else -> DialogState.PROCESSING
        }
        renderHeader(state, dialogState)
        renderStatus(state, dialogState)
        renderTradableState(state, dialogState)
        updateDialogButtons(state, dialogState)
    }

    /**
     * Draws one row per Steam step: inventory (index 0), trade URL (1) and, unless skipApiKey, API
     * key (2). The index only seeds the fake progress. A row without a result shows pending in
     * SHOWN and a running percentage otherwise. A failure shows the fail text, or the notice when
     * the key must be set by hand. Success shows 100%, but an OkResult with a private inventory or
     * a blank trade URL still shows the fail text.
     */
    fun renderStatus(state: DialogState, dialogState: SolreLinState.DialogData) {
        val details = dialogState.binding

        val slots = mutableListOf<Pair<TextView, ValidatedResult<*>?>>(
            details.inventoryProgress to dialogState.inventoryPublicResult,
            details.tradeUrlProgress to dialogState.tradeUrlResult
        )
        if (!dialogState.skipApiKey) {
            slots.add(details.apiKeyProgress to dialogState.apiKeyResult)
        }
        // With the key step skipped its row is not drawn at all, so the notice case cannot apply.
        val isApiKeyNotOwner = if (dialogState.skipApiKey) false else dialogState.apiKeyResult.needManualSetApiKey()

        slots.forEachIndexed { index, (textView, result) ->
            val failureTextResId = R.string.settings_steam__retrieve__progress_fail
            // Warning is the default, so every failure branch that sets no colour is shown in
            // warning.
            var color = R.color.settings_steam__state_warning
            val successColor = R.color.settings_steam__state_success
            val text: String = when (result) {
                null -> when (state) {
                    DialogState.SHOWN -> {
                        color = R.color.settings_steam__state_pending
                        getString(R.string.settings_steam__retrieve__progress_pending)
                    }

                    DialogState.DONE,
                    DialogState.PROCESSING -> {
                        color = R.color.settings_steam__state_progress
                        // E.g. index 0 with a target of 0.5, two seconds after startTime, reads
                        // 55% (see calculateFakeProgress).
                        formatFakeProgress(dialogState.startTime, index)
                    }
                }

                is MessageResult -> if (textView == details.apiKeyProgress && isApiKeyNotOwner) {
                    color = R.color.settings_steam__state_notice
                    getString(R.string.settings_steam__retrieve__progress_fail_api_key)
                } else {
                    getString(failureTextResId)
                }

                is OkResult -> when (val data = result.data) {
                    is MakeSteamInventoryPublicResponse -> if (!data.data.isPublic) {
                        getString(failureTextResId)
                    } else {
                        color = successColor
                        "100%"
                    }

                    is AutoRetrieveTradeUrlResponse -> if (data.data.tradeUrl.isNullOrBlank()) {
                        getString(failureTextResId)
                    } else {
                        color = successColor
                        "100%"
                    }

                    else -> {
                        color = successColor
                        "100%"
                    }
                }
            }
            textView.setTextIfChanged(text)
            textView.setTextColor(getColorCompat(color))
        }
    }

    /**
     * Only in PROCESSING is the LoadingBackgroundDrawable started, created and installed on first
     * use; an installed one is stopped in every other phase. The DONE title tells full, partial or
     * no success from allSucceeded and partlySucceeded. The DONE subtitle points to help in the
     * same two cases where updateDialogButtons offers help (a limit prompt, or all Steam steps
     * failed), and otherwise to manual key entry or plain done.
     */
    fun renderHeader(state: DialogState, dialogState: SolreLinState.DialogData) {
        val details = dialogState.binding
        when (state) {
            DialogState.SHOWN,
            DialogState.DONE -> {
                (details.progressBackground.background as? LoadingBackgroundDrawable)?.stop()
            }

            DialogState.PROCESSING -> {
                var background = details.progressBackground.background as? LoadingBackgroundDrawable
                if (background == null) {
                    background = LoadingBackgroundDrawable()
                    details.progressBackground.background = background
                }
                background.start()
            }
        }
        val titleResId = when (state) {
            DialogState.SHOWN -> R.string.settings_steam__retrieve__title_shown
            DialogState.DONE -> if (dialogState.allSucceeded) {
                R.string.settings_steam__retrieve__title_done
            } else if (dialogState.partlySucceeded) {
                R.string.settings_steam__retrieve__title_partlyDone
            } else {
                R.string.settings_steam__retrieve__title_failed
            }

            DialogState.PROCESSING -> R.string.settings_steam__retrieve__title_processing
        }
        details.title.setText(getString(titleResId))
        val subtitleResId = when (state) {
            DialogState.SHOWN -> R.string.settings_steam__retrieve__subtitle_shown
            DialogState.DONE -> if (dialogState.apiKeyResult.findLimitPrompt() == null && !isAllResultsLoaded(dialogState)) {
                if (dialogState.apiKeyResult.needManualSetApiKey()) {
                    R.string.settings_steam__retrieve__subtitle_manualApiKey
                } else {
                    R.string.settings_steam__retrieve__subtitle_done
                }
            } else {
                R.string.settings_steam__retrieve__subtitle_help
            }

            DialogState.PROCESSING -> R.string.settings_steam__retrieve__subtitle_processing
        }
        details.subtitle.setText(getString(subtitleResId))
    }

    /**
     * Draws the fourth row, which uses fake-progress index 3 and so climbs slower than the Steam
     * rows. SHOWN reads pending, and no answer yet shows progress. A failed query reads
     * query-failed with a help link. An answer shows the server's text, coloured by its matched
     * state. Any matched state other than VALID gets a help icon, and a click opens the given URL,
     * or the help settings page when that URL is blank.
     */
    fun renderTradableState(state: DialogState, dialogState: SolreLinState.DialogData) {
        val details = dialogState.binding
        var labelText: CharSequence = ""
        var labelTextColor = 0
        var helpUrl: String? = null
        var withHelpIcon = false
        when (state) {
            DialogState.SHOWN -> {
                labelText = getString(R.string.settings_steam__retrieve__progress_pending)
                labelTextColor = R.color.settings_steam__state_pending
            }

            DialogState.DONE,
            DialogState.PROCESSING -> {
                when (val result = dialogState.tradableStateResult) {
                    null -> {
                        labelText = formatFakeProgress(dialogState.startTime, 3)
                        labelTextColor = R.color.settings_steam__state_progress
                    }

                    is MessageResult -> {
                        labelText = getString(R.string.settings_steam__tradableState_queryFailed)
                        labelTextColor = R.color.settings_steam__state_error
                        helpUrl = ApiEndpoints.helpSetting()
                        withHelpIcon = true
                    }

                    is OkResult -> {
                        val data = result.data.data
                        val tradableState = SteamTradableStateResponse.TradableState.values()
                            .firstOrNull { it.value == data.state }
                        labelText = data.text.orEmpty()
                        if (tradableState != null && tradableState != SteamTradableStateResponse.TradableState.VALID) {
                            val url = data.url
                            helpUrl = if (url.isNullOrBlank()) ApiEndpoints.helpSetting() else url
                            withHelpIcon = true
                        }
                        labelTextColor = when (tradableState) {
                            SteamTradableStateResponse.TradableState.VALID -> R.color.settings_steam__state_success
                            SteamTradableStateResponse.TradableState.LIMITED -> R.color.settings_steam__state_warning
                            SteamTradableStateResponse.TradableState.HOLD,
                            SteamTradableStateResponse.TradableState.INVALID,
                            SteamTradableStateResponse.TradableState.UNKNOWN,
                            null -> R.color.settings_steam__state_error
                        }
                    }
                }
            }
        }

        if (withHelpIcon) {
            val builder = SpannableStringBuilder()
            builder.appendSpanned(labelText)
            builder.appendSpanned(" ")
            val icon = getDrawableCompat(R.drawable.settings_steam__ic_help)
            // The icon follows a space so it stands apart from the text, and is drawn 12dp square.
            builder.appendSpanned(" ", CenteredImageSpan(icon, resources.dp(12), resources.dp(12)))
            labelText = builder
        }
        details.tradableStateProgress.setTextIfChanged(labelText)
        details.tradableStateProgress.setTextColor(getColorCompat(labelTextColor))
        val url = helpUrl
        // With no URL the row is made non-clickable.
        if (url.isNullOrBlank()) {
            details.tradableStateProgress.isClickable = false
        } else {
            details.tradableStateProgress.clickWithDebounce {
                openTradeHelpScreen(url)
            }
        }
    }

    /**
     * The field is filled from the stored URL only while tradeUrlEdited is false, so a URL copied
     * in from the web page survives the refreshBindings in onResume until updateTradeUrl clears
     * the flag. Retrieve starts the retrieval flow; bind saves the field's trimmed text.
     */
    fun bindTradeUrl(binding: ActivitySteamSettingsBinding, user: User) {
        binding.retrieveSteamTradeUrl.clickWithDebounce {
            runIfSteamBound { startAutoRetriever(SolreLinState.AutoFill(true)) }
        }

        if (!tradeUrlEdited) binding.tradeUrl.setText(user.tradeUrl ?: "")
        binding.bindSteamTradeUrl.clickWithDebounce {
            runIfSteamBound { updateTradeUrl(binding.tradeUrl.text.toString().trim()) }
        }
    }

    /**
     * Full UI projection from current user snapshot.
     */
    private fun refreshBindings() {
        // No user yet: refreshWhenReady fetches one and renders the page once it arrives.
        val user = AppSession.currentUser() ?: return refreshWhenReady()
        bindAutoFill(binding)
        bindSteamId(binding, user)
        bindTradeUrl(binding, user)
        bindPrivacy(binding)
        bindP2pSettings(binding, user)
        bindCookieSettings(binding)
        bindNote(binding)
        hideReset()
    }

    /**
     * Main state handler.
     */
    private fun processState(state: SolreLinState, scope: CoroutineScope) {
        // Runs once for each state the collector sees, with the scope startAutoRetriever created.
        // Most branches end by writing the next state, which the same collector then handles. None
        // is ignored.
        if (state == SolreLinState.None) return
        when (state) {
            is SolreLinState.AutoFill -> {
                // A missing user ends the flow and refreshes. Otherwise the view model's steamId
                // decides between asking to bind and going on with SteamIdReady.
                if (AppSession.currentUser() == null) {
                    setIdle()
                    refreshWhenReady()
                    return
                }
                val steamId = viewModel.steamId
                if (steamId.isNullOrBlank()) {
                    viewModel.state.value = SolreLinState.AskBindSteamId(state.autoStart)
                    return
                }
                viewModel.state.value = SolreLinState.SteamIdReady(steamId, state.autoStart)
            }

            is SolreLinState.AskBindSteamId -> {
                // Bind moves on to BindingSteamId, whose result comes back through
                // resumeSteamIdCheck. Cancel ends the flow.
                DialogBuilderHelper.builder(activity)
                    .setMessage(getString(R.string.settings_steam__toast_not_bind_steam_id))
                    .setPositiveButton(R.string.settings_steam__bind) { _, _ ->
                        viewModel.state.value = SolreLinState.BindingSteamId(state.autoStart)
                    }
                    .setNegativeButton(R.string.settings_steam__cancel) { _, _ ->
                        setIdle()
                    }
                    .setCancelable(false)
                    .show()
            }

            is SolreLinState.BindingSteamId -> openBindSteam()

            is SolreLinState.SteamIdReady -> {
                // ensureCookie gets three callbacks: the second ends the flow with Idle, and the
                // third moves on to CheckTradeUrl with the user's stored trade URL, read when it
                // fires.
                launchOnUI {
                    // Makes sure a Steam cookie is available before the trade URL is checked
                    SteamCookieManager.ensureCookie(
                        activity,
                        {},
                        { setIdle() },
                        {
                            viewModel.state.value = SolreLinState.CheckTradeUrl(
                                AppSession.currentUser()?.tradeUrl.orEmpty(),
                                state.autoStart
                            )
                        }
                    )
                }
            }

            is SolreLinState.CheckTradeUrl -> processTradeUrl(state.tradeUrl, false, state.autoStart)
            is SolreLinState.RecheckTradeUrl -> processTradeUrl(state.tradeUrl, true, state.autoStart)

            is SolreLinState.AskSteamLogin -> DialogBuilderHelper.builder(activity)
                .setMessage(getString(R.string.settings_steam__steamLogin__message))
                .setPositiveButton(R.string.settings_steam__steamLogin__confirm) { _, _ ->
                    viewModel.state.value = SolreLinState.OpenSteamLogin(state.tradeUrl, state.autoStart)
                }
                .setNegativeButton(R.string.settings_steam__cancel) { _, _ ->
                    setIdle()
                }
                .setCancelable(false)
                .show()

            is SolreLinState.OpenSteamLogin -> {
                // Starts Steam login with request code FROM_BIND_STEAM_ID and parks the flow in
                // WaitingSteamLogin, which does nothing itself. onActivityResult then calls
                // resumeAfterBind, which rechecks only from that state.
                startActivityForResult(
                    SteamSettingsRouter.steamLoginIntent(activity, true, true),
                    FROM_BIND_STEAM_ID
                )
                viewModel.state.value = SolreLinState.WaitingSteamLogin(state.tradeUrl, state.autoStart)
            }

            is SolreLinState.WaitingSteamLogin -> {}

            is SolreLinState.ShowRetrieveDialog -> {
                if (AppSession.currentUser() == null) {
                    setIdle()
                    refreshWhenReady()
                    return
                }
                // skipApiKey is true whenever P2P is off.
                showSteamIdDialog(!Features.isP2pEnabled(), state)
            }

            is SolreLinState.StartRetrieving -> {
                // retrieveSteamInfo only launches child coroutines and returns, so Retrieving is
                // written right after they start. Each response handler drops its answer unless
                // the state is Retrieving when it arrives.
                scope.launchOnUI {
                    retrieveSteamInfo(this, state)
                    viewModel.state.value = SolreLinState.Retrieving(state.dialogData)
                }
            }

            is SolreLinState.Retrieving -> {
                // An expired cookie reported by the inventory or trade URL call saves the trade
                // URL as pending, closes the dialog and asks for Steam login with autoStart true.
                if (state.dialogData.isCookieLoginExpired) {
                    savePendingTradeUrl(SteamRetrievePrefs, state.dialogData.tradeUrl)
                    viewModel.state.value = SolreLinState.AskSteamLogin(state.dialogData.tradeUrl, true)
                    state.dialogData.dialog.dismiss()
                    return
                }
                // Not done yet: redraw. The animation ticks bring this branch round about every 49
                // ms, which keeps the percentages moving.
                if (state.dialogData.isDone) {
                    viewModel.state.value = SolreLinState.DialogResultsReady(state.dialogData)
                } else {
                    renderDialog(state.dialogData)
                }
            }

            is SolreLinState.StartRetrievingTradableState -> {
                // Relaunches only the tradable-state query and the animation. Its handler writes a
                // Retrieving state back, so a retry ends through the same isDone check and
                // DialogResultsReady as a full round.
                scope.launchOnUI {
                    retrieveTradableState(this, true)
                    viewModel.state.value = SolreLinState.RetrievingTradableState(state.dialogData)
                }
            }

            is SolreLinState.RetrievingTradableState -> if (state.dialogData.isDone) {
                viewModel.state.value = SolreLinState.DialogDone(state.dialogData)
            } else {
                renderDialog(state.dialogData)
            }

            is SolreLinState.DialogResultsReady -> {
                // If any Steam step came back with NEED_STEAM_LOGIN, the trade URL is saved as
                // pending, the dialog closes and the check restarts at CheckTradeUrl with
                // autoStart true, so the next dialog starts retrieving at once. A skipped key step
                // leaves its result null, which never matches. Otherwise the round is final.
                val fieldsToCheck = arrayOf(
                    state.dialogData.inventoryPublicResult,
                    state.dialogData.tradeUrlResult,
                    state.dialogData.apiKeyResult
                )
                val shouldFix = fieldsToCheck.any { validatedResult ->
                    validatedResult is MessageResult && validatedResult.responseCode == NEED_STEAM_LOGIN
                }
                if (shouldFix) {
                    val tradeUrl = state.dialogData.tradeUrl
                    savePendingTradeUrl(SteamRetrievePrefs, tradeUrl)
                    state.dialogData.dialog.dismiss()
                    viewModel.state.value = SolreLinState.CheckTradeUrl(tradeUrl, true)
                    return
                }
                viewModel.state.value = SolreLinState.DialogDone(state.dialogData)
            }

            is SolreLinState.DialogDone -> renderDialog(state.dialogData)

            is SolreLinState.Idle -> {
                // The collector runs inside retrieverScope, so cancelling it here also ends this
                // collector. States written afterwards are not processed until startAutoRetriever
                // starts a new one.
                refreshBindings()
                retrieverScope?.cancel()
                retrieverScope = null
            }

            else -> {}
        }
    }

    /**
     * Runs when BindSteamActivity returns. The privacy row is always rechecked, with a snackbar.
     * The Steam ID is then fetched only when a trade URL is pending or auto retrieval is enabled.
     */
    private fun resumeSteamIdCheck() {
        checkSteamInventoryPublicState(true)

        val prefs = SteamRetrievePrefs
        val pendingTradeUrl = hasPendingTradeUrl(prefs)
        val autoRetrieveEnabled = isAutoRetrieveEnabled(prefs)
        if (!pendingTradeUrl && !autoRetrieveEnabled) {
            return
        }

        launchOnUI {
            // Read before the fetch, so the decisions below follow the state the flow was in when
            // binding returned.
            val oldState = viewModel.state.value
            val result = viewModel.retrieveSteamId()
            val retrievedSteamId = result.getOrNull()
            if (retrievedSteamId == null) {
                val message = result.exceptionOrNull()?.message
                if (!message.isNullOrBlank()) {
                    toastShort(message)
                }
                // Only a flow that was waiting on binding is ended. A failed fetch after the
                // page's own bind button leaves the state alone.
                if (oldState is SolreLinState.BindingSteamId) {
                    setIdle()
                }
                return@launchOnUI
            }

            // Binding started from the page's bind button, outside the flow. A pending trade URL
            // starts a new flow at SteamIdReady without autoStart, so its dialog waits for the
            // start button; with none, nothing more happens.
            if (oldState !is SolreLinState.BindingSteamId) {
                if (pendingTradeUrl) {
                    startAutoRetriever(SolreLinState.SteamIdReady(retrievedSteamId, false))
                }
                return@launchOnUI
            }

            // The waiting flow goes on and keeps its autoStart.
            viewModel.state.value = SolreLinState.SteamIdReady(retrievedSteamId, oldState.autoStart)
        }
    }

    /**
     * Launches one coroutine per Steam step on scope, all with the same encrypted cookie, plus the
     * animation loop. Each handler rereads the state when its answer arrives and copies the latest
     * dialog data with only its own fields changed, so answers merge in any order instead of
     * overwriting each other.
     */
    private fun retrieveSteamInfo(scope: CoroutineScope, state: SolreLinState.StartRetrieving) {
        scope.launchOnUI {
            val response = withIOContext {
                MakeInventoryPublicRequest(state.dialogData.encryptedConfig).getValidatedResult()
            }

            // Either cookie error code marks the login as expired, which the Retrieving branch
            // turns into a Steam login prompt.
            val loginExpired =
                response is MessageResult && (
                        response.responseCode == GET_COOKIE_INVALID_ERROR ||
                                response.responseCode == CHECK_COOKIE_EXPIRED
                        )

            val oldState = viewModel.state.value
            if (oldState !is SolreLinState.Retrieving) return@launchOnUI
            // Also refreshes the page's privacy label, with a snackbar, after the make-public
            // call.
            checkSteamInventoryPublicState(true)
            viewModel.state.value = SolreLinState.Retrieving(
                oldState.dialogData.copy(
                    inventoryPublicResult = response,
                    isCookieLoginExpired = loginExpired
                )
            )
        }

        scope.launchOnUI {
            val response = withIOContext {
                AutoRetrieveTradeUrlRequest(state.dialogData.encryptedConfig).getValidatedResult()
            }

            // The tradable-state query starts only after the trade URL answer, whatever it was,
            // and before the state check below.
            retrieveTradableState(scope, false)
            val oldState = viewModel.state.value
            if (oldState !is SolreLinState.Retrieving) return@launchOnUI
            if (response is OkResult) {
                // A returned URL goes straight into the stored user, so the field picks it up on
                // the next refreshBindings unless the user has edited it.
                val newTradeUrl = response.data.data.tradeUrl
                val user = AppSession.currentUser()
                if (newTradeUrl != null && user != null) {
                    AccountManager.updateUser(user.copy(tradeUrl = response.data.data.tradeUrl))
                }
            }

            val loginExpired =
                response is MessageResult && (
                        response.responseCode == GET_COOKIE_INVALID_ERROR ||
                                response.responseCode == CHECK_COOKIE_EXPIRED
                        )

            viewModel.state.value = SolreLinState.Retrieving(
                oldState.dialogData.copy(
                    tradeUrlResult = response,
                    isCookieLoginExpired = loginExpired
                )
            )
        }

        if (!state.dialogData.skipApiKey) {
            // Skipped entirely when P2P is off, which leaves apiKeyResult null.
            scope.launchOnUI {
                val response = withIOContext {
                    AutoSetApiKeyRequest(state.dialogData.encryptedConfig).getValidatedResult()
                }

                val oldState = viewModel.state.value
                if (oldState !is SolreLinState.Retrieving) return@launchOnUI
                // A successful key call marks the stored user's key state VALID, which the P2P row
                // shows after the next refresh.
                if (response is OkResult) {
                    AppSession.currentUser()?.let {
                        AccountManager.updateUser(it.copy(steamApiKeyState = User.ValidityState.VALID.value))
                    }
                }
                viewModel.state.value = SolreLinState.Retrieving(
                    oldState.dialogData.copy(apiKeyResult = response)
                )
            }
        }

        launchRetrievingAnimation(scope)
    }

    /**
     * Asks for the tradable state and stores the answer in whichever retrieving state is current,
     * writing it back as Retrieving in both cases; any other state drops it.
     * restartAnimationOnRetrievingInfo is true only on the retry path from processState, since
     * retrieveSteamInfo already runs the animation for a full round.
     */
    private fun retrieveTradableState(scope: CoroutineScope, restartAnimationOnRetrievingInfo: Boolean) {
        scope.launchOnUI {
            val response = withIOContext { SteamTradableStateRequest().getValidatedResult() }

            val copyState = when (val oldState = viewModel.state.value) {
                is SolreLinState.Retrieving -> oldState.dialogData.copy(tradableStateResult = response)
                is SolreLinState.RetrievingTradableState -> oldState.dialogData.copy(tradableStateResult = response)
                else -> return@launchOnUI
            }
            viewModel.state.value = SolreLinState.Retrieving(copyState)
        }
        if (restartAnimationOnRetrievingInfo) {
            launchRetrievingAnimation(scope)
        }
    }

    /**
     * True when every Steam request failed (the API key one counts as failed when skipped) while the
     * tradable state was queried successfully.
     */
    fun isAllResultsLoaded(state: SolreLinState.DialogData): Boolean {
        // E.g. skipApiKey true, inventory and trade URL both MessageResult and tradable state
        // OkResult gives true; the same with the tradable state still null gives false.
        val apiKeyFailed = if (state.skipApiKey) true else state.apiKeyResult is MessageResult
        val inventoryFailed = state.inventoryPublicResult is MessageResult
        val tradeUrlFailed = state.tradeUrlResult is MessageResult
        val tradableStateLoaded = state.tradableStateResult is OkResult
        return apiKeyFailed && inventoryFailed && tradeUrlFailed && tradableStateLoaded
    }

    /**
     * Starts a retrieval flow at newState. Cancelling the old scope first stops its collector,
     * requests and animation, so only one collector handles states. The new collector is launched
     * before newState is written.
     */
    private fun startAutoRetriever(newState: SolreLinState) {
        retrieverScope?.cancel()
        val scope = MainScope()
        retrieverScope = scope
        scope.launchOnUI { startAutoRetrieverCollector(scope) }

        viewModel.state.value = newState
    }

    private suspend fun startAutoRetrieverCollector(scope: CoroutineScope) {
        viewModel.state.collect {
            // Logs each state, cut to 80 characters, then hands it to processState with this
            // scope, so the requests it starts share the flow's cancellation.
            DebugLog.debug { "current state = " + it.toString().safeSubstring(0, 80) }
            processState(it, scope)
        }
    }

    private fun markRetrieving(state: SolreLinState.DialogData) {
        // Progress rows start at 0% when the round begins, not when the dialog opened.
        viewModel.state.value = SolreLinState.StartRetrieving(
            state.copy(startTime = SystemClock.elapsedRealtime())
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A trade URL returned in the "URL" extra is applied once the page is resumed.
            // tradeUrlEdited keeps refreshBindings from replacing it, and the click saves it
            // through updateTradeUrl when a Steam ID is bound.
            WEB_ACTIVITY_REQUEST_CODE -> if (resultCode == RESULT_OK) {
                val tradeUrl = data?.getStringExtra("URL")
                if (tradeUrl.isNullOrBlank()) {
                    return
                }
                runOnResume {
                    toastShort(getString(R.string.copyTradeUrl_copied))
                    tradeUrlEdited = true
                    binding.tradeUrl.setText(tradeUrl)
                    binding.bindSteamTradeUrl.performClick()
                }
            }

            INVENTORY_PRIVACY_REQUEST_CODE -> checkSteamInventoryPublicState(false)
            // Binding and Steam login come back under different codes: the first to
            // resumeSteamIdCheck, the second to resumeAfterBind.
            BIND_STEAM_ID_REQUEST_CODE -> resumeSteamIdCheck()
            FROM_BIND_STEAM_ID -> resumeAfterBind()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only sets up the layout and the entry highlight here; the sections are first filled by
        // refreshBindings in onResume, which follows.
        super.onCreate(savedInstanceState)
        binding = ActivitySteamSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val views = binding
        if (entryType == SteamSettingsRouter.Highlight.TRADE_URL) {
            val highlight = views.tradeUrlHighlight
            highlight.show()
            val viewTreeObserver = highlight.viewTreeObserver
            // Scrolls the highlighted trade URL block into view once it is laid out
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removed on its first call so the scroll happens once. When the captured
                    // observer is no longer alive, the view's current observer is used instead.
                    // Returning true lets the frame draw.
                    if (viewTreeObserver.isAlive) {
                        viewTreeObserver.removeOnPreDrawListener(this)
                    } else {
                        highlight.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    highlight.requestRectangleOnScreen(Rect(0, 0, highlight.width, highlight.height))
                    return true
                }
            })
        }
        if (entryType == SteamSettingsRouter.Highlight.API_KEY) {
            // Opened to set the API key by hand (settings/api_key): the key field shows, filled
            // with the key the entry carried, and takes the focus.
            views.apiKeyBlock.show()
            views.apiKey.setText(facade.apiKey.orEmpty())
            views.apiKey.requestFocus()
            views.saveApiKey.clickWithDebounce {
                runIfSteamBound { saveApiKey(views.apiKey.text.toString().trim()) }
            }
        }
        if (hasSteamId()) {
            // On open the privacy row is checked without a snackbar.
            checkSteamInventoryPublicState(false)
        }
    }

    /** Saves [apiKey], typed on the page, as the Steam API key; the P2P state turns valid. */
    private fun saveApiKey(apiKey: String): Job = launchOnUI {
        binding.saveApiKey.loading()
        val response = withIOContext { SetApiKeyRequest(apiKey).getValidatedResult() }
        if (response is OkResult) {
            binding.saveApiKey.success(3000L)
            toastShort(getString(R.string.settings_steam__apiKey_saved))
            AppSession.currentUser()?.let {
                AccountManager.updateUser(it.copy(steamApiKeyState = User.ValidityState.VALID.value))
            }
            // Redraws the page so the P2P row shows the new VALID state; on failure the server's
            // message is shown instead.
            refreshBindings()
        } else if (response is MessageResult) {
            toastShort(response.message)
            binding.saveApiKey.failure()
        }
    }

    /**
     * Re-renders the page and refreshes the user info after returning from sub-pages.
     */
    override fun onResume() {
        super.onResume()
        refreshBindings()
        refreshWhenReady()
    }

    override fun onDestroy() {
        // Stops the collector and any running requests or animation, so nothing writes into the
        // page after it is gone.
        retrieverScope?.cancel()
        retrieverScope = null
        super.onDestroy()
    }

    /**
     * Guard: run action only when Steam has been bound.
     */
    private fun runIfSteamBound(action: () -> Unit) {
        // Without a bound Steam ID the action is dropped and a snackbar says so.
        if (hasSteamId()) {
            action()
        } else {
            binding.root.showSnackbar(getString(R.string.settings_steam__toast_not_bind_steam_id))
        }
    }

    /**
     * Fake-progress calculation used only for visual smoothing.
     */
    fun calculateFakeProgress(startTime: Long, index: Int): Int {
        val elapsedSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000.0
        // One random target in [0,1) per row index, kept until showSteamIdDialog clears the map,
        // so a row's speed stays the same across redraws.
        val target = fakeProgressTargets.getOrPut(index) { Random.nextDouble() }
        // The term inside max lies in [2 - index, 4 - index), so lower indexes get a larger base
        // and climb faster. Index 0 gives a base from about 2.17 up to 2.3, and index 3 gives 1.5
        // to 2.0.
        val base = 2.5 - 1.0 / (max(0.0, 3 - index + (2 * target - 1)) + 1.0)
        // Because base is above 1, the result starts at 0 at startTime and rises toward 100. E.g.
        // index 0 with target 0.5 has base 2.25: 1 - 2.25^-1 gives 55 after 2 s, and 1 - 2.25^-2
        // gives 80 after 4 s. Index 3 with target 0.5 has base 1.5 and gives 33 after 2 s.
        return ((1 - base.pow(-elapsedSeconds * 0.5)) * 100).toInt()
    }

    private fun launchRetrievingAnimation(scope: CoroutineScope) {
        // Writes a copy of the current retrieving state with a new currentTime, giving the
        // collector a fresh value to redraw the percentages from. The loop ends by itself once the
        // state is neither Retrieving nor RetrievingTradableState, e.g. after DialogResultsReady
        // or Idle, or when the scope is cancelled.
        scope.launchOnUI {
            // Ticks the dialog state so the fake progress keeps moving while retrieving
            Delays.sleep(49L)
            while (true) {
                val newState: SolreLinState = when (val loadingState = viewModel.state.value) {
                    is SolreLinState.Retrieving -> loadingState.copy(
                        dialogData = loadingState.dialogData.copy(currentTime = SystemClock.elapsedRealtime())
                    )

                    is SolreLinState.RetrievingTradableState -> loadingState.copy(
                        dialogData = loadingState.dialogData.copy(currentTime = SystemClock.elapsedRealtime())
                    )

                    else -> null
                } ?: return@launchOnUI
                viewModel.state.value = newState
                Delays.sleep(49L)
            }
        }
    }

    private fun openTradeHelpScreen(url: String) {
        WebActivity.launch(activity, url = url, title = "")
    }

    fun bindPrivacy(binding: ActivitySteamSettingsBinding) {
        // Starts the shared AutoFill retrieval flow, which includes the make-public request.
        binding.steamPrivacyAction.clickWithDebounce {
            runIfSteamBound { startAutoRetriever(SolreLinState.AutoFill(true)) }
        }
    }

    fun hideReset() {
        binding.reset.hide()
    }

    private fun openBindSteam() {
        // The result returns through onActivityResult under BIND_STEAM_ID_REQUEST_CODE.
        BindSteamActivity.start(activity, BIND_STEAM_ID_REQUEST_CODE)
    }

    private fun hasSteamId(): Boolean {
        // False with no user, or with a null or empty steamId.
        return (AppSession.currentUser() ?: return false).steamId?.isNotEmpty() == true
    }

    /**
     * Refreshes the user info and re-renders the page once it is loaded.
     */
    private fun refreshWhenReady() {
        launchOnUI {
            // Renders again only after a refresh that brought a user, so that a failed refresh
            // does not start another one.
            if (UserRequest().execute() !is OkResult || AppSession.currentUser() == null) return@launchOnUI
            // A late answer does not draw into a page that is closing.
            if (isFinishing) return@launchOnUI
            refreshBindings()
        }
    }

    /**
     * Shows loading on the bind button, saves the URL, and waits on the MinimumDuration created
     * before the request before showing the outcome. tradeUrlEdited is cleared whatever the
     * result, so the next refreshBindings shows the stored URL again. On success the stored user
     * gets the new URL first.
     */
    private fun updateTradeUrl(tradeUrl: String): Job = launchOnUI {
        val views = binding
        views.bindSteamTradeUrl.loading()
        val minimumDuration = Delays.MinimumDuration()
        val response = withIOContext { UpdateTradeUrlRequest(tradeUrl).getValidatedResult() }
        minimumDuration.await()
        tradeUrlEdited = false

        if (response is OkResult) {
            views.bindSteamTradeUrl.success(3000L)
            AppSession.currentUser()?.let {
                AccountManager.updateUser(it.copy(tradeUrl = tradeUrl))
            }
        } else if (response is MessageResult) {
            toastShort(response.message)
            views.bindSteamTradeUrl.failure()
        }
    }

    private fun setIdle() {
        // Only handled while a collector runs; Idle then re-renders the page and ends the flow.
        viewModel.state.value = SolreLinState.Idle
    }

    private fun checkSteamInventoryPublicState(withSnack: Boolean): Job = launchOnUI {
        val views = binding
        // Shows the checking label until the answer arrives. A public inventory then reads public,
        // and a private one or a failed query reads set-privacy. withSnack is passed on to the
        // request.
        views.steamPrivacyAction.setText(getString(R.string.settings_steam__privacy_checking))

        val response = withIOContext { CheckInventoryPublicStateRequest(withSnack).getValidatedResult() }

        if (response is OkResult) {
            views.steamPrivacyAction.setText(
                if (response.data.data.isPublic) getString(R.string.settings_steam__privacy_public)
                else getString(R.string.settings_steam__privacy_set)
            )
        } else if (response is MessageResult) {
            views.steamPrivacyAction.setText(getString(R.string.settings_steam__privacy_set))
        }
    }

    /** Fake-progress formatted label for status rows. */
    fun formatFakeProgress(startTime: Long, index: Int): String {
        // E.g. 55 becomes "55%".
        return "${calculateFakeProgress(startTime, index)}%"
    }

    /**
     * These helpers let code that holds the activity reach its private refresh, idle and trade URL
     * save.
     */
    companion object {
        /** Re-renders [activity] from the current user (for the page's actions). */
        fun refreshBindingsOf(activity: SolreLinActivity) = activity.refreshBindings()

        /** Ends any retrieval flow of [activity] and re-renders it. */
        fun resetIdle(activity: SolreLinActivity) = activity.setIdle()

        /** Saves [tradeUrl] as the user's trade URL from [activity]. */
        fun updateTradeUrlOf(activity: SolreLinActivity, tradeUrl: String) {
            activity.updateTradeUrl(tradeUrl)
        }

        /**
         * onActivityResult tells the four returns apart by these codes alone, so they must stay
         * distinct.
         */
        private const val WEB_ACTIVITY_REQUEST_CODE = 1
        private const val INVENTORY_PRIVACY_REQUEST_CODE = 2
        private const val BIND_STEAM_ID_REQUEST_CODE = 3
        private const val FROM_BIND_STEAM_ID = 4
        /**
         * Compared with MessageResult.responseCode. NEED_STEAM_LOGIN, checked in
         * DialogResultsReady, restarts the check; the other two mark the cookie login expired in
         * retrieveSteamInfo.
         */
        private const val NEED_STEAM_LOGIN = "Steam Login Again"
        private const val CHECK_COOKIE_EXPIRED = "Steam Login Expired"
        private const val GET_COOKIE_INVALID_ERROR = "Invalid Steam Cookie"

        private suspend fun tradeUrlRequest(tradeUrl: String): ValidatedResult<BasicJsonResponse> {
            return UpdateTradeUrlRequest(tradeUrl).execute()
        }
    }
}

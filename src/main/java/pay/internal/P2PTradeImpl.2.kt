package pay.internal

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.binding.LoadingBinding
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.ps.sly.candy.view.ProgressButton
import app.endpoints.OkResult
import pageContract.TradeContract
import pay.PayOrderTypes
import pay.PayState
import pay.PayView
import prompt.dialog.PromptDialog
import app.market.request.BillOrderPartnerSteamInfoRequest
import app.market.request.TradePartnerSteamInfoRequest
import com.netease.buff.R
import jaltaVik.JaltaVikHelper
import tradeCenter.TradeData
import extensions.drawable
import extensions.launchOnUI
import extensions.setDrawables
import util.withUiContext

internal object P2PTradeImpl {

    private suspend fun refreshPartnerSteamInfo(
        state: PayState,
        dialog: AlertDialog,
        loading: LoadingBinding,
        view: PayView,
        onGetSteamInfoSuccess: ((P2PTradePartnerSteamInfoDisplay) -> Unit)?
    ) {
        // Only the first bill order is queried, and an empty billOrderIds list throws.
        val result = BillOrderPartnerSteamInfoRequest(state.billOrderIds[0], PayOrderTypes.fromPayType(state.payType)).seed()
        // The dialog may have closed while the request ran. Stop here so a dismissed dialog's
        // views are not updated.
        if (!dialog.isShowing) return

        // The loading view is dismissed on both error and success.
        loading.loadingView.dismiss()

        when (result) {
            is MessageResult -> {
                view.showError(result.message)
            }
            is OkResult -> {
                view.showError(view.getString(R.string.jaltaVik_updateManifestAutomatically_succeed_tipMessage))
                val steamInfo = result.data.partnerInfo.toDisplay()
                JaltaVikHelper.showPartnerSteamInfo(loading, steamInfo)
                // The callback runs only after the info is shown, and never on error.
                onGetSteamInfoSuccess?.invoke(steamInfo)
            }
        }
    }

    private suspend fun refreshTradePartnerSteamInfo(
        state: PayState,
        dialog: AlertDialog,
        loading: LoadingBinding,
        view: PayView,
        onGetSteamInfoSuccess: ((P2PTradePartnerSteamInfoDisplay) -> Unit)?
    ) {
        // Both casts throw if the page contract is not a TradeContract or the first trade is not
        // an AcceptTrade. An empty tradeIds list also throws.
        val trade = ((state.pageContract as TradeContract).findTradeData(state.tradeIds[0]) as TradeData.AcceptTrade).trade
        val result = TradePartnerSteamInfoRequest(trade.id).seed()

        // The result is handled on the UI context because the views below are changed.
        withUiContext {
            // Return without touching the views if the dialog was closed while the request ran.
            if (!dialog.isShowing) return@withUiContext

            loading.loadingView.dismiss()

            when (result) {
                is MessageResult -> {
                    view.showError(result.message)
                }
                is OkResult -> {
                    view.showError(view.getString(R.string.jaltaVik_updateManifestAutomatically_succeed_tipMessage))
                    // Ignore info that belongs to another trade
                    if (result.data.partnerInfo.tradeId != trade.id) return@withUiContext
                    val steamInfo = result.data.partnerInfo.toDisplay()
                    JaltaVikHelper.showPartnerSteamInfo(loading, steamInfo)
                    onGetSteamInfoSuccess?.invoke(steamInfo)
                }
            }
        }
    }

    /**
     * Lets non-suspending callers start the flow in a UI coroutine.
     */
    fun startMachineNoSuspend(view: PayView, launcher: PayLauncher, state: PayState) {
        launchOnUI {
            startMachine(view, launcher, state)
        }
    }

    private fun enterTransitionState(view: PayView, state: PayState): suspend (BuffActivity) -> Unit = { activity ->
        StateTransitions.enter(view, state, activity, state.payInfo)
    }

    // Asks the user how to continue the trade
    private fun tradePromptState(state: PayState, view: PayView): suspend (BuffActivity) -> Unit = { activity ->
        val launchableContext = activity.launchableContext
        val config = PersistentConfig.appConfig.data.texts.p2pTradePrompt
        PromptDialog.show(
            launchableContext,
            config.copy(text = formatPromptText(config.text, state.payInfo)),
            onCancel = { transit(view, PayLauncher.USER_CANCELLED, state) },
            onPositive = { transit(view, PayLauncher.STEAM_WEB, state) },
            onNegative = { transit(view, PayLauncher.PROMPT_2, state) }
        )
    }

    /**
     * The origin is recorded before the transition so the cookie check can read which button led
     * to it.
     */
    private fun onSetCookieClick(state: PayState, view: PayView): (ProgressButton) -> Unit = {
        state.cookieAuthOrigin = PayLauncher.SET_COOKIE
        transit(view, PayLauncher.CHECK_COOKIE_AUTH, state)
    }

    /**
     * The origin is recorded before the transition so the next state can read it.
     */
    private fun onLoggedInClick(state: PayState, view: PayView): (ProgressButton) -> Unit = {
        state.loginOrigin = PayLauncher.LOGGED_IN
        transit(view, PayLauncher.BUYER_REQUESTS_SELLER_FOR_OFFER_PROMPT, state)
    }

    private fun onHelpClick(activity: BuffActivity): (ImageView) -> Unit = {
        val url = PersistentConfig.appConfig.data.urls.p2pTradeHelp
        WebActivity.start(activity, url = url, title = "")
    }

    // Toggles the stored option and updates the check mark beside the text
    private val onOptionToggleClick: (TextView) -> Unit = {
        PersistentConfig.p2pTradeOptionChecked = !PersistentConfig.p2pTradeOptionChecked
        it.setDrawables(
            if (PersistentConfig.p2pTradeOptionChecked) it.drawable(R.drawable.ic_checkbox_checked)
            else it.drawable(R.drawable.ic_checkbox_unchecked)
        )
    }
}

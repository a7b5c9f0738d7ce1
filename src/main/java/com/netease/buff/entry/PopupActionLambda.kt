/*
 * Runs the action for the help item picked from a popup, then schedules the popup's dismissal.
 * Depending on the item, it calls back into the activity for the access prompt, a sell-for-offer
 * request or the partner info, or it shows a help dialog. The dismissal is posted whichever branch
 * ran, including the empty branch and any branch whose data was missing.
 */
package com.netease.buff.entry

import android.view.View
import android.widget.PopupWindow

import ui.dialog.DialogBuilderHelper as DialogFactory

import res.StringRes

class PopupActionLambda(
    val mode: SteamWebActivity.HelpItem,
    val activity: SteamWebActivity,
    val view: View,
    val window: PopupWindow
): kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        when (mode) {
            SteamWebActivity.HelpItem.ACCESSING_PROBLEMS -> activity.showPrompt(false)
            SteamWebActivity.HelpItem.REQUEST_TRADE_OFFER -> {
                // Nothing is sent unless args are present, the bill order list is non-empty and a
                // game is set.
                activity.args.value?.let { args ->
                    val billOrderIds = args.billOrderIds
                    val game = args.game
                    if (!billOrderIds.isNullOrEmpty() && game != null) {
                        activity.requestSellForOffer(game, billOrderIds)
                    }
                }
            }
            SteamWebActivity.HelpItem.UNABLE_TO_ACCEPT_OFFER -> {
                DialogFactory.build(activity.dialogContext())
                    .title(StringRes.unable_to_accept_offer_help)
                    .positiveButton(StringRes.ok, null)
                    .cancelable(true)
                    .show()
            }
            SteamWebActivity.HelpItem.SHOW_BUYER_INFO -> {
                // If the trade offer info or its partner data is null, the partner dialog is
                // skipped.
                val partnerSteamInfo = activity.tradeOfferInfo?.partnerSteamInfo
                if (partnerSteamInfo != null) {
                    activity.showPartnerInfo(partnerSteamInfo, 0L)
                }
            }
            else -> {}
        }
        // The popup closes 250 ms later through the view's message queue, not at once.
        view.postDelayed(DismissPopupRunnable(window), 250L)
    }
}

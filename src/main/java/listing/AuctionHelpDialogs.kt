package listing

import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.AuctionConfig
import com.netease.buff.market.model.SellOrder
import ui.dialog.ConfirmDialog

/** The help dialogs of the auction listing page: the buyout price and the security deposit. */
object AuctionHelpDialogs {

    fun showBuyOutPriceHelp(activity: BuffActivity) {
        ConfirmDialog.show(
            activity, activity.getString(R.string.auction_buyout_help_title), AuctionConfig.buyoutHelp, isHtml = true,
            okBtn = activity.getString(R.string.auction_help_confirm), crossIconIsGone = true, onConfirm = { _, dialog -> dialog.dismiss() },
        )
    }

    /** The deposit rules, for the asset [assetKey] of the Steam account [steamId] (of [sellOrder], when listed). */
    @Suppress("UNUSED_PARAMETER")
    fun showSecurityDepositHelp(activity: BuffActivity, steamId: String?, assetKey: String, sellOrder: SellOrder?) {
        ConfirmDialog.show(
            activity, activity.getString(R.string.auction_deposit_help_title), AuctionConfig.securityDepositHelp, isHtml = true,
            okBtn = activity.getString(R.string.auction_help_confirm), crossIconIsGone = true, onConfirm = { _, dialog -> dialog.dismiss() },
        )
    }
}

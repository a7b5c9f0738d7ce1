/*
 * Builds an intent for the purchases screen in rent-in mode. The screen is limited to the game
 * found from the entry's app id and is prefilled from optional order history params.
 */
package app.jumper

import android.content.Intent
import app.game.GameConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.OrderHistoryParams
import com.netease.buff.market.activity.purchases.PurchaseHistory
import com.netease.buff.market.activity.purchases.PurchasesActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.FormEncoder

/**
 * 我租来的; params: [OrderHistoryParams]
 */
object PurchasesRentInJump : (ActivityLaunchable, Entry, Boolean) -> Intent {
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean): Intent {
        // A null result gives an empty keyword and goods id. A category matching no Tab value
        // gives UNSPECIFIED.
        val params = FormEncoder.json.fromJson(entry.params, OrderHistoryParams::class.java, false, false)
        // A category equal to some Tab's value selects that first matching Tab as the opening
        // page. The params get no isValid check.
        return PurchasesActivity.createIntent(
            launchable.launchableContext,
            singleGameMode = true,
            game = GameConfig.findGameName(entry.appId),
            search = params?.keyword ?: "",
            id = params?.assetId ?: "",
            initPage = params?.category?.let { category -> PurchasesActivity.Tab.values().firstOrNull { it.value == category } }
                ?: PurchasesActivity.Tab.UNSPECIFIED,
            mode = PurchaseHistory.Query.Mode.RENT_IN
        )
    }
}

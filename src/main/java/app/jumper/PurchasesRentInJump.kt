package app.jumper

import android.content.Intent
import app.game.GameConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.OrderHistoryParams
import com.netease.buff.market.activity.purchases.PurchasesActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.FormEncoder

/**
 * 我租来的; params: [OrderHistoryParams]
 */
object PurchasesRentInJump : (ActivityLaunchable, Entry, Boolean) -> Intent {
    /**
     * Always returns an intent. The RENT_IN kind is the only difference from PurchasesRentOutJump.
     */
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean): Intent {
        // A null result gives an empty keyword and goods id. A category matching no Category value
        // gives UNSPECIFIED.
        val params = FormEncoder.json.fromJson(entry.params, OrderHistoryParams::class.java, false, false)
        return PurchasesActivity.createIntent(
            launchable.launchableContext,
            from = true,
            gameName = GameConfig.findGameName(entry.appId),
            initialKeyword = params?.keyword ?: "",
            initialGoodsId = params?.assetId ?: "",
            initialCategory = params?.category?.let { category -> PurchasesActivity.Category.values().firstOrNull { it.value == category } }
                ?: PurchasesActivity.Category.UNSPECIFIED,
            kind = PurchasesActivity.Kind.RENT_IN
        )
    }
}

package ui.dialog

import com.netease.buff.R
import com.netease.buff.entry.WebActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/** Dialogs of the market's goods. */
object MarketDialogs {

    /** Asks whether to open the goods [name] on the Steam Community Market, and opens its page [url] on OK. */
    fun showSteamMarket(launchable: ActivityLaunchable, name: String, url: String) {
        val context = launchable.launchableContext
        DialogBuilderHelper.builder(context)
            .message(context.getString(R.string.steam_market_open_prompt, name))
            .positiveButton(android.R.string.ok) { _, _ -> WebActivity.launch(launchable, url = url, title = name) }
            .negativeButton(android.R.string.cancel, null)
            .show()
    }
}

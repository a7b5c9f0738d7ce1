package app.listing.router

import com.netease.buff.R
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.entry.WebActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * Opens the web help page of a game (the fast supply page's help icon).
 */
object GameHelpRouter {

    /** The help page for [game]; the query goes before any '#' anchor (see ApiEndpoints.helpAskToBuy). */
    fun helpUrl(game: String): String = ApiUrlBuilder.webUrl("/m/help?game=$game")

    fun open(launcher: ActivityLaunchable, game: String) {
        WebActivity.launch(launcher, url = helpUrl(game), title = launcher.getLaunchableContext().getString(R.string.help))
    }
}

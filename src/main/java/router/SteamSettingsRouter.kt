package router

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.netease.buff.R
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.PersistentConfig
import com.netease.buff.entry.SteamWebActivity
import java.io.Serializable

/**
 * The way to the Steam settings (bind, trade URL, API key) and to the Steam login page they
 * send the user to.
 */
object SteamSettingsRouter {

    private const val STEAM_SETTINGS_SCREEN = "com.netease.buff.settings_steam.ui.SolreLinActivity"

    /** The setting the screen points the user at when it opens. */
    enum class Highlight {
        TRADE_URL,
        API_KEY
    }

    /**
     * What the Steam settings open with; opened without it, nothing is highlighted. [apiKey] fills
     * the API key field that the [Highlight.API_KEY] highlight shows.
     */
    data class Args(val highlight: Highlight? = null, val apiKey: String? = null) : Serializable

    /** The Steam settings, pointing at [highlight] when given. */
    fun createIntent(context: Context, highlight: Highlight? = null, apiKey: String? = null): Intent =
        Intent().setComponent(ComponentName(context, STEAM_SETTINGS_SCREEN))
            .putExtra(CoreSettings.ARG_KEY, Args(highlight, apiKey))

    /** The arguments [activity] was opened with. */
    fun getArgs(activity: Activity): Args =
        activity.intent?.getSerializableExtra(CoreSettings.ARG_KEY) as? Args ?: Args()

    /**
     * The Steam login page (the address the launch config names). [enableBoostingPrompt] offers
     * the accelerator when Steam is slow to load; [showAutoFetchApiKeyButton] offers to fetch the
     * API key once logged in.
     */
    fun steamLoginIntent(context: Context, enableBoostingPrompt: Boolean, showAutoFetchApiKeyButton: Boolean): Intent =
        SteamWebActivity.createIntent(
            context,
            url = PersistentConfig.appConfigOrDefault.appDataConfig.steamLoginPage,
            title = context.getString(R.string.go_to_steam_login),
            enableBoostingPromptOnStartUp = enableBoostingPrompt,
            showAutoFetchApiKeyButton = showAutoFetchApiKeyButton
        )
}

package app.listing.router

import android.content.Context
import android.content.Intent
import com.netease.buff.entry.MainActivity

/**
 * Opens the social side of the app: the main screen on its news and discovery tab.
 */
object SocialNavigator {

    /** Which social channel to open; [action] is the main screen's tab action. */
    enum class Kind(val action: String) {
        SOCIAL("DISCOVERY")
    }

    fun createIntent(context: Context, kind: Kind): Intent {
        return Intent(context, MainActivity::class.java).apply { action = kind.action }
    }
}

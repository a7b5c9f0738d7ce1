package app.listing.router

import android.content.Context
import android.content.Intent
import com.netease.buff.messenger.ui.MessengerActivity

/**
 * Opens the user's messages of a kind in the messenger: the social ones (comments and likes), the
 * system messages or the trade messages, each on its own tab.
 */
object SocialNavigator {

    /** Which kind of messages to open. */
    enum class Kind {
        SOCIAL,
        SYSTEM,
        TRADE,
    }

    /** The extra that names the [Kind] the messenger opens at. */
    const val EXTRA_KIND = "kind"

    fun createIntent(context: Context, kind: Kind): Intent = Intent(context, MessengerActivity::class.java).putExtra(EXTRA_KIND, kind.name)
}

package app.listing.router

import android.content.Context
import android.content.Intent
import com.netease.buff.messenger.ui.MessengerActivity

/**
 * Opens the user's messages of a kind: the social ones (comments and likes) in the messenger.
 */
object SocialNavigator {

    /** Which kind of messages to open. */
    enum class Kind {
        SOCIAL
    }

    @Suppress("UNUSED_PARAMETER")
    fun createIntent(context: Context, kind: Kind): Intent = Intent(context, MessengerActivity::class.java)
}

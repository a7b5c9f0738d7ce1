package app.listing.router

import android.content.Context
import android.content.Intent
import com.netease.buff.entry.MainActivity

/** Builds the intent back to the main screen. */
object MainNavigator {

    /** Clears the screens above the main one. */
    fun createIntent(context: Context): Intent =
        Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
}

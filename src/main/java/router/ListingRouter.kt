package router

import android.content.Context
import android.content.Intent
import app.listing.router.MainNavigator

/**
 * The way back to the app's market when a screen can't show what it was opened with (such as goods
 * of a game this app does not know): the main screen.
 */
object ListingRouter {

    /**
     * What a shop's package-deal list is opened with (the "_arg" extra): [userId] carries the
     * shop's user profile as JSON, [gameId] the game.
     */
    data class Args(val userId: String, val gameId: String) : java.io.Serializable

    /** The intent of the main screen; [newTask] starts it in a task of its own. */
    fun open(context: Context, newTask: Boolean): Intent = MainNavigator.createIntent(context).apply {
        if (newTask) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}

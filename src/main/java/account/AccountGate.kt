package account

import android.content.Context
import features.AppFeatureFlags
import qe.AppSession

/**
 * Whether a user is signed in, for actions that need an account; [runChecked] asks for a sign-in
 * first when nobody is.
 */
object AccountGate {

    fun isActive(): Boolean = AppSession.currentUser != null

    /** Runs [onSuccess] once a user is signed in. */
    fun runChecked(context: Context, onSuccess: () -> Unit) {
        AppFeatureFlags.requireLogin(context, onSuccess)
    }
}

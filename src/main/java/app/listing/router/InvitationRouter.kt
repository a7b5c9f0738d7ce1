/*
 * Builds the intent for the invite-code screen. The activity is named by a class-name string, and
 * an AcceptInvitationArgs is passed under the "_arg" extra.
 */
package app.listing.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import java.io.Serializable

object InvitationRouter {
    /**
     * Serializable so it can travel as an intent extra; equality, hash and text all rest on
     * fromLogin alone.
     */
    class AcceptInvitationArgs(val fromLogin: Boolean) : Serializable {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AcceptInvitationArgs) return false

            if (fromLogin != other.fromLogin) return false

            return true
        }
        override fun hashCode(): Int {
            return fromLogin.hashCode()
        }
        override fun toString(): String {
            return "AcceptInvitationArgs(fromLogin=$fromLogin)"
        }
    }

    fun createFillInviteCodeIntent(context: Context, fromLogin: Boolean): Intent {
        val args = AcceptInvitationArgs(fromLogin)
        val interim = Intent()
        // A string name is not checked when the intent is built, only when it is started.
        interim.component = ComponentName(context, "com.netease.buff.account.invitation.activity.FillInviteCodeActivity")
        interim.putExtra("_arg", args)
        return interim
    }
}

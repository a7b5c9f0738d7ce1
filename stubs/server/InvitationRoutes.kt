/*
 * Stand-in for the app's API server: accepting an invitation by the inviter's code
 * (`/account/api/create_invitation_with_code`). Each user has one invitation code; an account
 * accepts at most one invitation, and never its own. The user centre's invitation banner
 * (`/account/api/invitation/banner`) asks for the code while the account may still accept one.
 */
package server

import java.util.WeakHashMap

/** Who invited whom on one server: invitation codes by user id, and each invited user's inviter. */
class Invitations {
    val codes = LinkedHashMap<String, String>()
    val invitedBy = LinkedHashMap<String, String>()
}

private val invitationsOfState = WeakHashMap<ServerState, Invitations>()

val ServerState.invitations: Invitations
    get() = synchronized(invitationsOfState) { invitationsOfState.getOrPut(this) { Invitations() } }

/** [user]'s invitation code, made on first use. */
fun ServerState.inviteCodeOf(user: ServerState.User): String =
    invitations.codes.getOrPut(user.id) { "INV" + user.id.filter { it.isLetterOrDigit() }.uppercase() }

fun installInvitations(table: RouteTable) {
    table.post("/account/api/create_invitation_with_code", signedIn { call, state, user ->
        val code = (call.param("invite_code") ?: call.param("code"))?.trim()?.uppercase()
        val inviterId = state.users.values.firstOrNull { state.inviteCodeOf(it) == code }?.id
        when {
            code.isNullOrEmpty() -> Answers.invalidArgument("invite_code is required")
            inviterId == null -> Answers.error(Answers.NOT_FOUND, "No invitation has the code $code")
            inviterId == user.id -> Answers.invalidArgument("You cannot accept your own invitation")
            user.id in state.invitations.invitedBy -> Answers.invalidArgument("This account has already accepted an invitation")
            else -> {
                state.invitations.invitedBy[user.id] = inviterId
                Answers.ok(null)
            }
        }
    })
    table.get("/account/api/invitation/banner") { call, state ->
        val user = state.userOfSession(call.sessionToken)
        val banners = if (user == null || !state.launchConfig.friendsInviteEnabled || user.id in state.invitations.invitedBy) emptyList()
        else listOf(linkedMapOf("title" to "Invited by a friend? Enter their code", "image" to "/images/banners/invitation.png",
            "entry" to mapOf("type" to "invitation_code")))
        Answers.ok(mapOf("items" to banners))
    }
}

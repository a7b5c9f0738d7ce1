/*
 * Stand-in for the app's API server: registering the signed-in account's e-mail address
 * (`/account/api/email`), which the user info then shows under "email".
 */
package server

/** A plain e-mail address: a name, an "@" and a domain with a dot. */
private val EMAIL = Regex("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")

fun installAccountEmail(table: RouteTable) {
    table.post("/account/api/email", signedIn { call, state, user ->
        val email = call.param("email")?.trim()
        when {
            email.isNullOrEmpty() -> Answers.invalidArgument("email is required")
            !EMAIL.matches(email) -> Answers.invalidArgument("$email is not an e-mail address")
            state.users.values.any { it !== user && it.email.equals(email, ignoreCase = true) } ->
                Answers.invalidArgument("$email is used by another account")
            else -> {
                user.email = email
                Answers.ok(null)
            }
        }
    })
}

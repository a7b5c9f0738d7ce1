/*
 * Stand-in for the app's API server: the user's push preferences
 * (`/account/api/prefer/allow_social_push`), kept on the user and served in the user's info.
 */
package server

fun installPushSettings(table: RouteTable) {
    table.post("/account/api/prefer/allow_social_push", signedIn { call, _, user ->
        val push = call.param("allow_social_push")?.toBooleanStrictOrNull()
        val extra = call.param("allow_social_push_extra")?.toBooleanStrictOrNull()
        if (push == null && extra == null) {
            return@signedIn Answers.invalidArgument("allow_social_push or allow_social_push_extra is required")
        }
        push?.let { user.allowSocialPush = it }
        extra?.let { user.allowSocialPushExtra = it }
        Answers.ok(null)
    })
}

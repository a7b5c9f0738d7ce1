/*
 * Stand-in for the app's API server: the pages of the account service (URS) that the account
 * settings open — deleting (unbinding) the account (`/account/api/urs/unbind`), binding another
 * mobile number (`/account/api/urs/mobile`) and the service's user centre, where the password is
 * changed (`/account/api/urs/user_center`). The server hands out a page only for a login the
 * account service confirmed: the login SDK's token must come along.
 */
package server

fun installAccountService(table: RouteTable) {
    for (page in listOf("unbind", "mobile", "user_center")) {
        table.get("/account/api/urs/$page", signedIn { call, _, user ->
            val token = call.param("token")
            if (token.isNullOrBlank()) {
                Answers.invalidArgument("The account service has not confirmed this login")
            } else {
                Answers.ok(mapOf("url" to "https://account.example/urs/$page?user=${user.id}&product=${call.param("product").orEmpty()}"))
            }
        })
    }
}

/*
 * Stand-in for the app's API server: the pages of the account service (URS) that the account
 * settings open, here the one to delete (unbind) the account (`/account/api/urs/unbind`). The
 * server hands out the page only for a login the account service confirmed: the login SDK's
 * token must come along.
 */
package server

fun installAccountService(table: RouteTable) {
    table.get("/account/api/urs/unbind", signedIn { call, _, user ->
        val token = call.param("token")
        if (token.isNullOrBlank()) {
            Answers.invalidArgument("The account service has not confirmed this login")
        } else {
            Answers.ok(mapOf("url" to "https://account.example/urs/unbind?user=${user.id}&product=${call.param("product").orEmpty()}"))
        }
    })
}

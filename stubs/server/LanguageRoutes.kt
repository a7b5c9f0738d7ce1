/*
 * Stand-in for the app's API server: the languages the server answers in
 * (`/account/api/prefer/supported_language`) and the language the user reads the app in
 * (`/account/api/prefer/set_language`), kept per user.
 */
package server

import java.util.WeakHashMap

/** The languages this server answers in: tag to name. */
val SUPPORTED_LANGUAGES = linkedMapOf("zh-Hans" to "简体中文", "en" to "English", "es" to "Español", "pt" to "Português")

private val languagesOfState = WeakHashMap<ServerState, MutableMap<String, String>>()

/** Each user's language (user id to tag), once set. */
val ServerState.userLanguages: MutableMap<String, String>
    get() = synchronized(languagesOfState) { languagesOfState.getOrPut(this) { LinkedHashMap() } }

fun installLanguages(table: RouteTable) {
    table.get("/account/api/prefer/supported_language", signedIn { _, state, user ->
        val current = state.userLanguages[user.id]
        Answers.ok(mapOf("items" to SUPPORTED_LANGUAGES.map { (id, name) ->
            linkedMapOf("id" to id, "name" to name, "is_selected" to (id == current))
        }))
    })
    table.post("/account/api/prefer/set_language", signedIn { call, state, user ->
        val language = call.param("language")
        when {
            language.isNullOrEmpty() -> Answers.invalidArgument("language is required")
            language !in SUPPORTED_LANGUAGES -> Answers.invalidArgument("Unsupported language $language")
            else -> {
                state.userLanguages[user.id] = language
                Answers.ok(null)
            }
        }
    })
}

package app.push

/**
 * A push notification as the push client hands it over: its [title], its text [content] and the
 * app's extension JSON [ext] (empty strings where the push left them out).
 */
data class PushMessage(val title: String, val content: String, val ext: String)

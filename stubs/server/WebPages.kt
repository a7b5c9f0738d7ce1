/*
 * Stand-in for the app's API server: the plain HTML pages it serves to the app's web screens
 * (binding a Steam account, the Steam session authorization, the lottery, the Dota 2 wiki).
 */
package server

object WebPages {

    /** A page titled [title] with [body] (HTML). */
    fun page(title: String, body: String): Answer = Answer(200,
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${escape(title)}</title></head>" +
            "<body><h1>${escape(title)}</h1>$body</body></html>",
        listOf("Content-Type" to "text/html; charset=utf-8"))

    /** Sends the browser on to [path]. */
    fun redirect(path: String): Answer = Answer(303, "", listOf("Location" to path, "Content-Type" to "text/html; charset=utf-8"))

    fun escape(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}

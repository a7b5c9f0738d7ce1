package feedback

import android.net.Uri
import com.netease.buff.core.ApiUrlBuilder

/**
 * The addresses of the feedback web pages, each for the game [game] the user is in: the help
 * home (searched with a keyword, with extra context), the list of the user's feedback, and one
 * feedback with its replies.
 */
object FeedbackTitles {

    /** The help home, searched for [keyword] (if any), with [extra] context (if any). */
    fun homeTitle(game: String, keyword: String?, extra: String?): String =
        page("/api/feedback/h5/home", "game" to game, "keyword" to keyword, "extra" to extra)

    /** The user's feedback list. */
    fun listTitle(game: String): String = page("/api/feedback/h5/list", "game" to game)

    /** The feedback [itemId] with its replies. */
    fun detailTitle(itemId: String, game: String): String =
        page("/api/feedback/h5/detail", "id" to itemId, "game" to game)

    /** [path] on the web host with the non-null [params] as its query. */
    private fun page(path: String, vararg params: Pair<String, String?>): String {
        val builder = Uri.parse(ApiUrlBuilder.webUrl(path)).buildUpon()
        for ((name, value) in params) {
            if (value != null) {
                builder.appendQueryParameter(name, value)
            }
        }
        return builder.build().toString()
    }
}

/*
 * Stand-in for the app's API server: the posts one author wrote in the discovery feed
 * (`/api/news/author`), all of them or those of one kind ("article" or "snippet"), newest first.
 */
package server

object NewsAuthorRoutes {

    /** The feed row kind of [article]: flash news are "snippet" rows, the rest "article" rows. */
    private fun kindOf(article: NewsState.Article): String = if (article.type == "article") "article" else "snippet"

    fun installNewsAuthor(table: RouteTable) {
        table.get("/api/news/author") { call, state ->
            val userId = call.param("user_id")
            val kind = call.param("type")
            if (userId.isNullOrEmpty()) return@get Answers.invalidArgument("Missing user_id")
            val written = state.news.articles.values
                .filter { it.authorId == userId && (kind.isNullOrEmpty() || kindOf(it) == kind) }
                .sortedByDescending { it.createdAt }
            Answers.ok(Shapes.page(written, call.intParam("page_num", 1), call.intParam("page_size", 20)) { article ->
                mapOf("type" to kindOf(article), kindOf(article) to NewsRoutes.news(state, article))
            })
        }
    }
}

/*
 * Stand-in for the app's API server: the first version of feedback (`/api/feedback/{create,list}`):
 * a signed-in user sends a feedback (text, contact, images, the orders it is about) and lists
 * the ones they sent, newest first, each waiting for a reply until staff answer it.
 */
package server

import java.util.WeakHashMap

object FeedbackRoutes {

    /** A feedback of [userId]; [state] is "no_reply", "replied" or "closed". */
    class Feedback(
        val id: String,
        val userId: String,
        val content: String,
        val contact: String,
        val images: List<String>,
        val ids: String?,
        val createdAt: Long = ServerState.now(),
        var state: String = "no_reply",
    )

    private val byState = WeakHashMap<ServerState, MutableList<Feedback>>()

    /** The feedbacks sent to [state]'s server, oldest first. */
    fun feedbacks(state: ServerState): MutableList<Feedback> =
        synchronized(byState) { byState.getOrPut(state) { mutableListOf() } }

    private val stateTexts = mapOf("no_reply" to "Waiting for a reply", "replied" to "Replied", "closed" to "Closed")

    fun installFeedback(table: RouteTable) {
        table.post("/api/feedback/create", signedIn { call, state, user ->
            val content = call.param("content")?.trim()
            if (content.isNullOrEmpty()) return@signedIn Answers.invalidArgument("content is required")
            val images = (call.json["images"] as? List<*>).orEmpty().map { it.toString() }
            val feedback = Feedback(state.newId("F"), user.id, content, call.param("contact").orEmpty(), images, call.param("ids"))
            feedbacks(state) += feedback
            Answers.ok(linkedMapOf("id" to feedback.id))
        })
        table.get("/api/feedback/list", signedIn { call, state, user ->
            val mine = feedbacks(state).filter { it.userId == user.id }.reversed()
            val pageNum = call.intParam("page_num", 1)
            val pageSize = call.intParam("page_size", 20).coerceAtLeast(1)
            val page = mine.drop((pageNum - 1) * pageSize).take(pageSize)
            Answers.ok(linkedMapOf(
                "items" to page.map {
                    linkedMapOf("id" to it.id, "content" to it.content, "created_at" to it.createdAt,
                        "status" to listOf(it.state, stateTexts[it.state]), "has_unread" to false)
                },
                "page_num" to pageNum,
                "page_size" to pageSize,
                "total_count" to mine.size,
                "total_page" to (mine.size + pageSize - 1) / pageSize,
            ))
        })
    }
}

/*
 * Stand-in for the app's API server: the first version of feedback (`/api/feedback/{create,list}`):
 * a signed-in user sends a feedback (text, contact, images, the orders it is about) and lists
 * the ones they sent, newest first, each waiting for a reply until staff answer it. The newer form
 * also reads the note above it (`announcement`), replies to a feedback (`reply`) and opens a
 * dispute about an order (`dispute/create`). The list ends with a line that counts the user's
 * feedbacks, and says so when there are none.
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
        /** The user's replies in the feedback's thread, oldest first. */
        val replies: MutableList<String> = mutableListOf(),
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
        table.get("/api/feedback/announcement", signedIn { _, _, _ ->
            Answers.ok(linkedMapOf("text" to "", "url" to null))
        })
        table.post("/api/feedback/reply", signedIn { call, state, user ->
            val content = call.param("content")?.trim()
            if (content.isNullOrEmpty()) return@signedIn Answers.invalidArgument("content is required")
            val origin = feedbacks(state).firstOrNull { it.id == call.param("origin_id") && it.userId == user.id }
                ?: return@signedIn Answers.invalidArgument("no such feedback")
            // A reply from the user waits for staff again.
            origin.state = "no_reply"
            origin.replies += content
            Answers.ok(linkedMapOf("id" to origin.id))
        })
        table.post("/api/feedback/dispute/create", signedIn { call, state, user ->
            val content = call.param("content")?.trim()
            val originId = call.param("origin_id")
            if (content.isNullOrEmpty() || originId.isNullOrEmpty()) return@signedIn Answers.invalidArgument("content and origin_id are required")
            val images = (call.json["images"] as? List<*>).orEmpty().map { it.toString() }
            val feedback = Feedback(state.newId("F"), user.id, content, "", images, originId)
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
                "end_text" to "That is all of your ${mine.size} feedback${if (mine.size == 1) "" else "s"}",
                "empty_text" to "You have sent no feedback yet",
            ))
        })
    }
}

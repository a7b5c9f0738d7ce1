/*
 * Stand-in for the app's API server: the first version of feedback (`/api/feedback/{create,list}`):
 * a signed-in user sends a feedback (text, contact, images, the orders it is about) and lists
 * the ones they sent, newest first, each waiting for a reply until staff answer it. The newer form
 * also reads the note above it (`announcement`), replies to a feedback (`reply`) and opens a
 * dispute about an order (`dispute/create`). A feedback without a contact needs the account's
 * e-mail ("Email Not Set" otherwise). The list ends with a line that counts the user's
 * feedbacks, and says so when there are none. The feedback centre's web pages
 * (`/api/feedback/h5/home`, `list`, `detail`) show the user's feedbacks.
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

    /** The code that sends the app to the e-mail registration. */
    const val EMAIL_NOT_SET = "Email Not Set"

    /** The feedback centre's web pages (FeedbackTitles): the home with the user's feedbacks, the list, and one feedback with its replies. */
    private fun installPages(table: RouteTable) {
        fun rows(items: List<Feedback>): String = items.joinToString("", "<ul>", "</ul>") {
            "<li><a href=\"/api/feedback/h5/detail?id=${it.id}\">${Answers.html(it.content)}</a> (${Answers.html(stateTexts.getValue(it.state))})</li>"
        }
        table.get("/api/feedback/h5/home") { call, state ->
            val user = state.userOfSession(call.sessionToken)
                ?: return@get Answers.page("Feedback centre", "<p>Log in to send a feedback and read the replies.</p>")
            val mine = feedbacks(state).filter { it.userId == user.id }.reversed()
            Answers.page("Feedback centre", "<h1>Feedback centre</h1><p><a href=\"/api/feedback/h5/list\">My feedback (${mine.size})</a></p>" + rows(mine.take(3)))
        }
        table.get("/api/feedback/h5/list", signedIn { _, state, user ->
            Answers.page("My feedback", rows(feedbacks(state).filter { it.userId == user.id }.reversed()))
        })
        table.get("/api/feedback/h5/detail", signedIn { call, state, user ->
            val feedback = feedbacks(state).firstOrNull { it.id == call.param("id") && it.userId == user.id }
                ?: return@signedIn Answers.page("Feedback", "<p>No such feedback.</p>")
            Answers.page("Feedback", "<p>${Answers.html(feedback.content)}</p>" + feedback.replies.joinToString("") { "<p>${Answers.html(it)}</p>" })
        })
    }

    fun installFeedback(table: RouteTable) {
        installPages(table)
        table.post("/api/feedback/create", signedIn { call, state, user ->
            val content = call.param("content")?.trim()
            if (content.isNullOrEmpty()) return@signedIn Answers.invalidArgument("content is required")
            // Staff reply to the contact given, else to the account's e-mail: with neither, the user is sent to set one.
            if (call.param("contact").isNullOrBlank() && user.email.isNullOrBlank()) {
                return@signedIn Answers.error(EMAIL_NOT_SET, "Please set an e-mail address to receive the reply")
            }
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

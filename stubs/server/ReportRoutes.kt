/*
 * Stand-in for the app's API server: users reporting content of others (`/api/report/add/`: a
 * comment, a user show, a user or a sell order, with the chosen reason). Reports are kept in
 * ServerState.reports.
 */
package server

object ReportRoutes {

    /** One report: who sent it, what it names ([type], [typeId]), the reason's number and the detail given. */
    class Report(val userId: String, val type: String, val typeId: String, val sort: Int, val detail: String?)

    /** The report types the app sends (its ReportHelper.ReportType values). */
    val TYPES = setOf("comment", "user_show", "user", "sell_order")

    /** The reasons the app offers are numbered from 1. */
    const val REASONS = 4

    fun installReports(table: RouteTable) {
        // Keeps the user's report of someone else's item; one report per user and item.
        table.post("/api/report/add/", signedIn { call, state, user ->
            val type = call.param("report_type")?.takeIf { it in TYPES }
                ?: return@signedIn Answers.invalidArgument("Unknown report type ${call.param("report_type")}")
            val id = call.param("type_id")?.takeIf { it.isNotBlank() } ?: return@signedIn Answers.invalidArgument("Nothing to report")
            val sort = call.param("report_sort")?.toIntOrNull()?.takeIf { it in 1..REASONS }
                ?: return@signedIn Answers.invalidArgument("Choose a reason")
            val owner = when (type) {
                "sell_order" -> state.sellOrders[id]?.sellerId
                "user" -> state.users[id]?.id
                else -> null
            }
            if (type in setOf("sell_order", "user") && owner == null) return@signedIn Answers.error(Answers.NOT_FOUND, "Not found")
            if (owner == user.id) return@signedIn Answers.invalidArgument("You cannot report your own content")
            if (state.reports.any { it.userId == user.id && it.type == type && it.typeId == id }) {
                return@signedIn Answers.invalidArgument("You have already reported it")
            }
            state.reports += Report(user.id, type, id, sort, call.param("detail"))
            Answers.ok(null)
        })
    }
}

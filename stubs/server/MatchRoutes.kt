/*
 * Stand-in for the app's API server: the e-sports matches of the discovery tab (`/api/news/match/list`:
 * today's, upcoming or ended ones, or those of one event), a match's detail
 * (`/api/news/match/detail`), its players' ratings (`/api/news/match/player_rating`: listed by GET,
 * given by POST) and an event's stats over its ended matches (`/api/news/match/event/stats`).
 */
package server

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.WeakHashMap

/** The matches of one server, and the stars users gave their players. */
class MatchState {
    /** A team with the ids of its players, as they play in its matches. */
    class Team(val id: String, val name: String, val logo: String? = null, val players: List<String> = emptyList())

    /**
     * A match of [event] between [left] and [right]; [status] is "upcoming", "live" or "ended". An
     * ended match counts in its event's stats with its [map] and each player's kills and deaths
     * ([kills] and [deaths] by player id).
     */
    class Match(
        val id: String,
        val game: String,
        val left: Team,
        val right: Team,
        var status: String = "upcoming",
        var leftScore: String? = null,
        var rightScore: String? = null,
        val startTime: Long = ServerState.now(),
        val eventId: String? = null,
        val eventName: String? = null,
        var map: String? = null,
        val kills: MutableMap<String, Int> = LinkedHashMap(),
        val deaths: MutableMap<String, Int> = LinkedHashMap(),
    ) {
        /** The team that won, for an ended match with both scores; null for a draw or an open match. */
        val winner: Team?
            get() {
                val l = leftScore?.toIntOrNull() ?: return null
                val r = rightScore?.toIntOrNull() ?: return null
                return if (status != "ended" || l == r) null else if (l > r) left else right
            }
    }

    val matches = LinkedHashMap<String, Match>()

    /** The stars each user gave: match id to player id to user id to stars (1 to 5). */
    val ratings = LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Int>>>()

    fun ratingsOf(matchId: String, playerId: String): LinkedHashMap<String, Int> =
        ratings.getOrPut(matchId) { LinkedHashMap() }.getOrPut(playerId) { LinkedHashMap() }
}

private val matchStates = WeakHashMap<ServerState, MatchState>()

/** The matches kept beside this server's state. */
val ServerState.matches: MatchState
    get() = synchronized(matchStates) { matchStates.getOrPut(this) { MatchState() } }

/** Adds a team of [players] (their ids) to the server's matches. */
fun ServerState.addTeam(name: String, vararg players: String): MatchState.Team =
    MatchState.Team(newId("T"), name, "/images/team-${name.lowercase().replace(' ', '-')}.png", players.toList())

/** Adds a match of [game] between [left] and [right] to the server. */
fun ServerState.addMatch(left: MatchState.Team, right: MatchState.Team, status: String = "upcoming", leftScore: String? = null,
                         rightScore: String? = null, eventId: String? = null, eventName: String? = null, game: String = "csgo"): MatchState.Match =
    MatchState.Match(newId("MT"), game, left, right, status, leftScore, rightScore, eventId = eventId, eventName = eventName)
        .also { matches.matches[it.id] = it }

object MatchRoutes {

    fun installMatches(table: RouteTable) {
        // An event's matches in time order; else those of the mode: today's, the upcoming ones
        // (soonest first) or the ended ones (latest first). init_date adds each day's match count.
        table.get("/api/news/match/list") { call, state ->
            val game = call.param("game") ?: "csgo"
            val eventId = call.param("event_id")
            val mode = call.param("mode")
            val today = LocalDate.now()
            val all = state.matches.matches.values.filter { it.game == game }.sortedBy { it.startTime }
            val found = when {
                eventId != null -> all.filter { it.eventId == eventId }
                mode == "today" -> all.filter { dateOf(it) == today }
                mode == "upcoming" -> all.filter { it.status == "upcoming" }
                mode == "ended" -> all.filter { it.status == "ended" }.reversed()
                else -> return@get Answers.invalidArgument("mode or event_id is required")
            }
            val dateCounts = if (call.param("init_date") == "1") {
                found.groupBy { dateOf(it).toString() }.map { (date, day) -> mapOf("date" to date, "count" to day.size.toString()) }
            } else emptyList()
            Answers.ok(Shapes.page(found, call.intParam("page_num", 1), call.intParam("page_size", 30), mapOf("date_counts" to dateCounts)) {
                mapOf("match" to match(it))
            })
        }
        table.get("/api/news/match/detail") { call, state ->
            val match = match(call, state) ?: return@get missing(call)
            Answers.ok(mapOf("detail" to mapOf("match" to match(match))))
        }
        table.get("/api/news/match/player_rating") { call, state ->
            val match = match(call, state) ?: return@get missing(call)
            val userId = state.userOfSession(call.sessionToken)?.id
            Answers.ok(linkedMapOf(
                "team_left" to match.left.players.map { player(state, match, it, userId) },
                "team_right" to match.right.players.map { player(state, match, it, userId) },
            ))
        }
        // A user's stars for one player of the match; rating again replaces the user's earlier stars.
        table.post("/api/news/match/player_rating", signedIn { call, state, user ->
            val match = match(call, state) ?: return@signedIn missing(call)
            val playerId = call.param("player_id")
            val stars = call.param("rating")?.toIntOrNull()
            when {
                playerId == null || playerId !in match.left.players + match.right.players ->
                    Answers.invalidArgument("No player $playerId in match ${match.id}")
                stars == null || stars !in 1..5 -> Answers.invalidArgument("rating must be 1 to 5")
                match.status == "upcoming" -> Answers.invalidArgument("The match has not started")
                else -> {
                    val ratings = state.matches.ratingsOf(match.id, playerId)
                    ratings[user.id] = stars
                    Answers.ok(linkedMapOf("rating" to average(ratings.values), "rating_count" to ratings.size.toString()))
                }
            }
        })
        table.get("/api/news/match/event/stats") { call, state ->
            val eventId = call.param("event_id") ?: return@get Answers.invalidArgument("event_id is required")
            val ended = state.matches.matches.values.filter { it.eventId == eventId && it.status == "ended" }
            Answers.ok(linkedMapOf(
                "players" to playerStats(state, ended),
                "teams" to teamStats(ended),
                "maps" to mapStats(ended),
            ))
        }
    }

    private fun dateOf(match: MatchState.Match): LocalDate =
        Instant.ofEpochSecond(match.startTime).atZone(ZoneId.systemDefault()).toLocalDate()

    private fun match(call: Call, state: ServerState): MatchState.Match? = call.param("match_id")?.let { state.matches.matches[it] }

    private fun missing(call: Call): Answer =
        call.param("match_id")?.let { Answers.error(Answers.NOT_FOUND, "No match $it") } ?: Answers.invalidArgument("match_id is required")

    /** `discovery/match/model/Match`. */
    fun match(match: MatchState.Match): Map<String, Any?> = linkedMapOf(
        "id" to match.id,
        "start_time" to match.startTime,
        "status" to match.status,
        "line_up" to mapOf("left" to team(match.left, match.leftScore), "right" to team(match.right, match.rightScore)),
        "event_id" to match.eventId,
        "event_name" to match.eventName,
        "event_clickable" to (match.eventId != null),
    )

    private fun team(team: MatchState.Team, score: String?) =
        linkedMapOf("team_id" to team.id, "name" to team.name, "logo" to team.logo, "score" to score)

    /** `RatingListResponse.ESportsPlayer`: the average stars (one decimal; absent before any), their count, the user's own. */
    private fun player(state: ServerState, match: MatchState.Match, playerId: String, userId: String?): Map<String, Any?> {
        val ratings = state.matches.ratingsOf(match.id, playerId)
        return linkedMapOf(
            "player_info" to mapOf("id" to "${match.id}-$playerId", "player_id" to playerId),
            "rating" to average(ratings.values),
            "rating_count" to ratings.size.toString(),
            "user_rating" to (userId?.let { ratings[it] } ?: 0),
        )
    }

    private fun average(stars: Collection<Int>): String? =
        if (stars.isEmpty()) null else BigDecimal(stars.sum()).divide(BigDecimal(stars.size), 1, RoundingMode.HALF_UP).toPlainString()

    private fun ratio(a: Int, b: Int, scale: Int = 2): String =
        if (b == 0) BigDecimal(a).setScale(scale).toPlainString() else BigDecimal(a).divide(BigDecimal(b), scale, RoundingMode.HALF_UP).toPlainString()

    /** `EventStatsPlayer` of each player who played an ended match of the event. */
    private fun playerStats(state: ServerState, ended: List<MatchState.Match>) =
        ended.flatMap { m -> (m.left.players + m.right.players).map { it to m } }.groupBy({ it.first }, { it.second }).map { (playerId, played) ->
            val kills = played.sumOf { it.kills[playerId] ?: 0 }
            val deaths = played.sumOf { it.deaths[playerId] ?: 0 }
            val wins = played.count { m -> m.winner?.players?.contains(playerId) == true }
            val stars = played.flatMap { state.matches.ratingsOf(it.id, playerId).values }
            linkedMapOf("player_id" to playerId, "name" to playerId, "stats" to linkedMapOf(
                "rating" to average(stars),
                "win_rate" to ratio(wins, played.size),
                "kd" to ratio(kills, deaths),
                "total_kill" to kills.toString(),
                "total_death" to deaths.toString(),
                "maps" to played.size.toString(),
            ))
        }

    /** `EventStatsTeam` of each team that played an ended match of the event. */
    private fun teamStats(ended: List<MatchState.Match>) =
        ended.flatMap { listOf(it.left to it, it.right to it) }.groupBy({ it.first.id }, { it }).map { (_, entries) ->
            val team = entries.first().first
            val played = entries.map { it.second }
            val kills = played.sumOf { m -> team.players.sumOf { m.kills[it] ?: 0 } }
            val deaths = played.sumOf { m -> team.players.sumOf { m.deaths[it] ?: 0 } }
            linkedMapOf("team_id" to team.id, "name" to team.name, "logo" to team.logo, "stats" to linkedMapOf(
                "win_rate" to ratio(played.count { it.winner === team }, played.size),
                "kd" to ratio(kills, deaths),
                "maps" to played.size.toString(),
                "total_kill" to kills.toString(),
                "total_death" to deaths.toString(),
            ))
        }

    /** `EventStatsForMap` of each map played: how often, and the team that won there most. */
    private fun mapStats(ended: List<MatchState.Match>) =
        ended.filter { it.map != null }.groupBy { it.map!! }.map { (map, played) ->
            val top = played.mapNotNull { it.winner }.groupBy { it.id }.maxByOrNull { it.value.size }?.value?.first()
            linkedMapOf("map_id" to map, "name" to map, "stats" to linkedMapOf(
                "usage_count" to played.size.toString(),
                "top_win_team" to top?.let { mapOf("name" to it.name, "logo" to it.logo) },
            ))
        }
}

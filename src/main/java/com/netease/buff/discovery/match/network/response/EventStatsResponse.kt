/*
 * Turns a parsed event-statistics response into ranked leaderboards for players, teams and maps.
 * Moshi builds EventStatsResponse and its nested Data from JSON, and isValid checks each list that
 * is present. When a Data object is constructed, statsByType is filled at once by the three build
 * methods. Each build method pulls one metric per entity into StatsItem lists, ranks them through
 * sortItems and StatsItemComparator, and keeps only the metrics that produced items. Player lists
 * are capped at 20 entries, while team and map lists keep every entry.
 */
package com.netease.buff.discovery.match.network.response

import com.netease.buff.discovery.match.model.EventStatsForMap
import com.netease.buff.discovery.match.model.EventStatsPlayer
import com.netease.buff.discovery.match.model.EventStatsTeam
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import api.BaseResponse
import ue.UniqueIdentifiable
import stats.SortType
import stats.StatsItem
import stats.StatsType
import extensions.toDoubleOrDefault
import ui.dialog.FieldValidator
import java.util.Locale

/**
 * Moshi generates the adapter for this class, and the whole payload sits under the JSON key
 * "data".
 */
@JsonClass(generateAdapter = true)
data class EventStatsResponse(
    @Json(name = "data") val data: Data
) : BaseResponse() {

    /**
     * Validation is passed entirely to Data, so this response is valid exactly when its three
     * lists pass their checks.
     */
    override fun isValid()= data.isValid()

    /**
     * The three lists can each be null independently, and every metric view is derived from them.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "maps") val maps: List<EventStatsForMap>?,
        @Json(name = "players") val players: List<EventStatsPlayer>?,
        @Json(name = "teams") val teams: List<EventStatsTeam>?,
    ) : UniqueIdentifiable {

        // A null list counts as valid, so only lists that are present must pass
        // FieldValidator.noneInvalid. The field names given to it match the JSON keys.
        override fun isValid(): Boolean {
            return (maps == null || FieldValidator.noneInvalid("maps", maps))
                    && (players == null || FieldValidator.noneInvalid("players", players))
                    && (teams == null || FieldValidator.noneInvalid("teams", teams))
        }

        // This property initializer runs while Data is being constructed, after the constructor
        // parameters are assigned, so all three views are computed once per instance. For a list
        // that is null or empty, the matching entry is an empty map, never null.
        val statsByType: Map<StatsType, Map<SortType, List<StatsItem>>> = mapOf(
                StatsType.PLAYER to buildPlayerStats(),
                StatsType.TEAM to buildTeamStats(),
                StatsType.MAP to buildMapStats()
        )

        // Each block reads one metric from every player. Players with no stats, or with a null
        // value for that metric, are dropped by mapNotNull.
        fun buildPlayerStats(): Map<SortType, List<StatsItem>> {
            // If this early exit is skipped, the later mapNotNull calls would need a non-null
            // list.
            if (players.isNullOrEmpty()) return mapOf()
            val result = mutableMapOf<SortType, List<StatsItem>>()

            val ratings = players.mapNotNull {
                it.stats?.rating?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this)
            }

            val winRates = players.mapNotNull {
                it.stats?.winRate?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this)
            }

            val kds = players.mapNotNull {
                it.stats?.kd?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this)
            }

            val roundKills = players.mapNotNull {
                it.stats?.roundKill?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this)
            }

            // Death metrics are sorted ascending, so the player with the fewest deaths per round
            // ranks first. The rest are descending.
            val roundDeaths = players.mapNotNull {
                it.stats?.roundDeath?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this, false)
            }

            val totalKills = players.mapNotNull {
                it.stats?.totalKill?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this)
            }

            // Total deaths also rank ascending, and the list is still cut to 20 entries like every
            // other player list.
            val totalDeaths = players.mapNotNull {
                it.stats?.totalDeath?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this, false)
            }

            val totalAssists = players.mapNotNull {
                it.stats?.totalAssist?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this)
            }

            val headshotRates = players.mapNotNull {
                it.stats?.headshotRate?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this)
            }

            val kast = players.mapNotNull {
                it.stats?.kast?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this)
            }

            val impact = players.mapNotNull {
                it.stats?.impact?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this)
            }

            val adr = players.mapNotNull {
                it.stats?.adr?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this)
            }

            val playerMaps = players.mapNotNull {
                it.stats?.maps?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this)
            }

            val firstKills = players.mapNotNull {
                it.stats?.roundFirstKill?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this)
            }

            val awpKills = players.mapNotNull {
                it.stats?.roundAwpKill?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItemsDefaultLimit(this)
            }

            // Only metrics with at least one item get a key, so callers must expect some SortType
            // keys to be missing. mutableMapOf keeps insertion order, so the keys come back in the
            // order of these checks.
            if (ratings.isNotEmpty()) {
                result[SortType.ForPlayer.RATING] = ratings
            }
            if (winRates.isNotEmpty()) {
                result[SortType.ForPlayer.WIN_RATE] = winRates
            }
            if (kds.isNotEmpty()) {
                result[SortType.ForPlayer.KD] = kds
            }
            if (roundKills.isNotEmpty()) {
                result[SortType.ForPlayer.ROUND_KILL] = roundKills
            }
            if (roundDeaths.isNotEmpty()) {
                result[SortType.ForPlayer.ROUND_DEATH] = roundDeaths
            }
            if (totalKills.isNotEmpty()) {
                result[SortType.ForPlayer.TOTAL_KILL] = totalKills
            }
            if (totalDeaths.isNotEmpty()) {
                result[SortType.ForPlayer.TOTAL_DEATH] = totalDeaths
            }
            if (totalAssists.isNotEmpty()) {
                result[SortType.ForPlayer.TOTAL_ASSIST] = totalAssists
            }
            if (headshotRates.isNotEmpty()) {
                result[SortType.ForPlayer.HEADSHOT_RATE] = headshotRates
            }
            if (kast.isNotEmpty()) {
                result[SortType.ForPlayer.KAST] = kast
            }
            if (impact.isNotEmpty()) {
                result[SortType.ForPlayer.IMPACT] = impact
            }
            if (adr.isNotEmpty()) {
                result[SortType.ForPlayer.ADR] = adr
            }
            if (playerMaps.isNotEmpty()) {
                result[SortType.ForPlayer.MAPS] = playerMaps
            }
            if (firstKills.isNotEmpty()) {
                result[SortType.ForPlayer.ROUND_FIRST_KILL] = firstKills
            }
            if (awpKills.isNotEmpty()) {
                result[SortType.ForPlayer.ROUND_AWP_KILL] = awpKills
            }

            return result
        }

        // This follows the same pattern as the player stats, but it calls sortItems with no
        // maxCount, so every team that has a given value stays in the list.
        fun buildTeamStats(): Map<SortType, List<StatsItem>> {
            // A null or empty team list gives an empty map, and no metric lists are built.
            if (teams.isNullOrEmpty()) return mapOf()
            val result = mutableMapOf<SortType, List<StatsItem>>()

            val ratings = teams.mapNotNull {
                it.stats?.rating?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            val winRates = teams.mapNotNull {
                it.stats?.winRate?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            val kds = teams.mapNotNull {
                it.stats?.kd?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            val teamMaps = teams.mapNotNull {
                it.stats?.maps?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            val avgKills = teams.mapNotNull {
                it.stats?.avgKill?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            // Average deaths are ranked ascending, so the team with the lowest average comes
            // first.
            val avgDeaths = teams.mapNotNull {
                it.stats?.avgDeath?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this, false)
            }

            val avgAssists = teams.mapNotNull {
                it.stats?.avgAssist?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            val pistolWinRates = teams.mapNotNull {
                it.stats?.pistolWinRate?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            val headshotRates = teams.mapNotNull {
                it.stats?.headshotRate?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            val firstFiveWinRates = teams.mapNotNull {
                it.stats?.firstFiveRoundWinRate?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            val totalKills = teams.mapNotNull {
                it.stats?.totalKill?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }
            // Total deaths are ascending for teams as well, and the list is not limited.
            val totalDeaths = teams.mapNotNull {
                it.stats?.totalDeath?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this, false)
            }
            val totalAssists = teams.mapNotNull {
                it.stats?.totalAssist?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            if (ratings.isNotEmpty()) {
                result[SortType.ForTeam.RATING] = ratings
            }
            if (winRates.isNotEmpty()) {
                result[SortType.ForTeam.WIN_RATE] = winRates
            }
            if (kds.isNotEmpty()) {
                result[SortType.ForTeam.KD] = kds
            }
            if (teamMaps.isNotEmpty()) {
                result[SortType.ForTeam.MAPS] = teamMaps
            }
            if (avgKills.isNotEmpty()) {
                result[SortType.ForTeam.AVG_KILL] = avgKills
            }
            if (avgDeaths.isNotEmpty()) {
                result[SortType.ForTeam.AVG_DEATH] = avgDeaths
            }
            if (avgAssists.isNotEmpty()) {
                result[SortType.ForTeam.AVG_ASSIST] = avgAssists
            }
            if (pistolWinRates.isNotEmpty()) {
                result[SortType.ForTeam.PISTOL_WIN_RATE] = pistolWinRates
            }
            if (headshotRates.isNotEmpty()) {
                result[SortType.ForTeam.HEADSHOT_RATE] = headshotRates
            }
            if (firstFiveWinRates.isNotEmpty()) {
                result[SortType.ForTeam.FIRST_FIVE_ROUND_WIN_RATE] = firstFiveWinRates
            }
            if (totalKills.isNotEmpty()) {
                result[SortType.ForTeam.TOTAL_KILL] = totalKills
            }
            if (totalDeaths.isNotEmpty()) {
                result[SortType.ForTeam.TOTAL_DEATH] = totalDeaths
            }
            if (totalAssists.isNotEmpty()) {
                result[SortType.ForTeam.TOTAL_ASSIST] = totalAssists
            }
            return result
        }

        // Map metrics are all ranked descending and are not limited in length.
        fun buildMapStats(): Map<SortType, List<StatsItem>> {
            if (maps.isNullOrEmpty()) return mapOf()
            val result = mutableMapOf<SortType, List<StatsItem>>()

            val usageCount = maps.mapNotNull {
                it.stats?.usageCount?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            val roundCount = maps.mapNotNull {
                it.stats?.roundCount?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            val overtimeCount = maps.mapNotNull {
                it.stats?.overtimeCount?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            val tWinRate = maps.mapNotNull {
                it.stats?.tWinRate?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            val ctWinRate = maps.mapNotNull {
                it.stats?.ctWinRate?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            val avgRound = maps.mapNotNull {
                it.stats?.avgRound?.let { r -> it.toStatsItem(r) }
            }.run {
                sortItems(this)
            }

            // This list reads topWinTeam.value and is never sorted, so its items keep the order of
            // the maps list from the response.
            val topWinTeam = maps.mapNotNull {
                it.stats?.topWinTeam?.value?.let { r -> it.toStatsItem(r) }
            }

            // As with players and teams, only metrics that yielded items are added, in this order.
            if (usageCount.isNotEmpty()) {
                result[SortType.ForMap.USAGE_COUNT] = usageCount
            }
            if (roundCount.isNotEmpty()) {
                result[SortType.ForMap.ROUND_COUNT] = roundCount
            }
            if (overtimeCount.isNotEmpty()) {
                result[SortType.ForMap.OVERTIME_COUNT] = overtimeCount
            }
            if (tWinRate.isNotEmpty()) {
                result[SortType.ForMap.T_WIN_RATE] = tWinRate
            }
            if (ctWinRate.isNotEmpty()) {
                result[SortType.ForMap.CT_WIN_RATE] = ctWinRate
            }
            if (avgRound.isNotEmpty()) {
                result[SortType.ForMap.AVG_ROUND] = avgRound
            }
            if (topWinTeam.isNotEmpty()) {
                result[SortType.ForMap.TOP_WIN_TEAM] = topWinTeam
            }

            return result
        }

        // Keeps at most 20 items.
        fun sortItemsDefaultLimit(
                items: List<StatsItem>,
                descending: Boolean = true
        ): List<StatsItem> {
            // Example: 25 items come back as the top 20 after sorting. 12 items come back whole.
            return sortItems(items, descending, 20)
        }

        // Null maxCount means no limit. The sort direction only applies when values differ.
        fun sortItems(
                items: List<StatsItem>,
                descending: Boolean = true,
                maxCount: Int? = null
        ): List<StatsItem> {
            // Empty input gives a new empty list, and the comparator is never built.
            if (items.isEmpty()) return listOf()

            // sortedWith leaves the input list unchanged and returns a new sorted list.
            return items.sortedWith(StatsItemComparator(descending)).run {
                if (maxCount == null || size <= maxCount) {
                    this
                } else {
                    // subList is a view of the freshly sorted list, so only this result refers to
                    // it.
                    subList(0, maxCount)
                }
            }
        }

        // Orders by numeric value; equal values fall back to the name, ignoring case.
        private class StatsItemComparator(
                private val descending: Boolean
        ) : Comparator<StatsItem> {
            /**
             * Reversing the sign of the value comparison gives descending order. The name
             * tie-break is never reversed, so names stay A to Z in both directions.
             */
            override fun compare(o1: StatsItem, o2: StatsItem): Int {
                val v1 = o1.value.toDoubleOrDefault(0.0)
                val v2 = o2.value.toDoubleOrDefault(0.0)
                // This return exits compare itself, not just the let block. The name comparison is
                // reached only when the two numbers are equal.
                return v1.compareTo(v2).let {
                    if (it != 0) {
                        // Example for descending order: "1.5" against "2.0" gives -1, which
                        // becomes 1, so the 2.0 item sorts first.
                        return if (descending) {
                            -it
                        } else {
                            it
                        }
                    }
                    // Locale.ROOT keeps the uppercasing the same on every device locale. Example:
                    // "alpha" and "Beta" become "ALPHA" and "BETA", so alpha comes first.
                    o1.name.uppercase(Locale.ROOT)
                            .compareTo(o2.name.uppercase(Locale.ROOT))
                }
            }
        }
    }
}

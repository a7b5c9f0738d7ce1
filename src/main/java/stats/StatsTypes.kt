package stats

/** What an event's stats list ranks: its players, its teams or the maps played. */
enum class StatsType {
    PLAYER,
    TEAM,
    MAP
}

/** One row of a ranked stats list: who or what ([name], [imageUrl]) and the stat's [value] as the server wrote it. */
data class StatsItem(
    val id: String,
    val name: String,
    val imageUrl: String?,
    val value: String
)

/** The stat a list is ranked by, one set for each kind of list ([StatsType]). */
sealed interface SortType {

    enum class ForPlayer : SortType {
        RATING, WIN_RATE, KD, ROUND_KILL, ROUND_DEATH, TOTAL_KILL, TOTAL_DEATH, TOTAL_ASSIST,
        HEADSHOT_RATE, KAST, IMPACT, ADR, MAPS, ROUND_FIRST_KILL, ROUND_AWP_KILL
    }

    enum class ForTeam : SortType {
        RATING, WIN_RATE, KD, MAPS, AVG_KILL, AVG_DEATH, AVG_ASSIST, PISTOL_WIN_RATE, HEADSHOT_RATE,
        FIRST_FIVE_ROUND_WIN_RATE, TOTAL_KILL, TOTAL_DEATH, TOTAL_ASSIST
    }

    enum class ForMap : SortType {
        USAGE_COUNT, ROUND_COUNT, OVERTIME_COUNT, T_WIN_RATE, CT_WIN_RATE, AVG_ROUND, TOP_WIN_TEAM
    }
}

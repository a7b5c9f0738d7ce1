/*
 * Maps each kind of stats list and each ranking stat to its string resource id, for the tab names
 * and for the label of the stat a list is ranked by. Both functions use `when` as an expression
 * with no else branch, so it must cover every case. Adding a constant to StatsType or to any of
 * the SortType enums therefore stops the build until that constant gets a label here.
 */
package stats

import com.netease.buff.R

/** The name of this kind of stats list, as its tab shows it. */
fun StatsType.labelRes(): Int = when (this) {
    // The result is a string resource id, not text; it still has to be resolved through Resources
    // before it can be shown.
    StatsType.PLAYER -> R.string.stats_tab_player
    StatsType.TEAM -> R.string.stats_tab_team
    StatsType.MAP -> R.string.stats_tab_map
}

/** The name of the stat a list is ranked by. */
fun SortType.labelRes(): Int = when (this) {
    // ForPlayer and ForTeam share eight constant names (RATING, WIN_RATE, KD, MAPS, HEADSHOT_RATE,
    // TOTAL_KILL, TOTAL_DEATH, TOTAL_ASSIST). These are still distinct values, so each one has its
    // own player branch and team branch and its own string.
    SortType.ForPlayer.RATING -> R.string.stats_player_rating
    SortType.ForPlayer.WIN_RATE -> R.string.stats_player_win_rate
    SortType.ForPlayer.KD -> R.string.stats_player_kd
    SortType.ForPlayer.ROUND_KILL -> R.string.stats_player_round_kill
    SortType.ForPlayer.ROUND_DEATH -> R.string.stats_player_round_death
    SortType.ForPlayer.TOTAL_KILL -> R.string.stats_player_total_kill
    SortType.ForPlayer.TOTAL_DEATH -> R.string.stats_player_total_death
    SortType.ForPlayer.TOTAL_ASSIST -> R.string.stats_player_total_assist
    SortType.ForPlayer.HEADSHOT_RATE -> R.string.stats_player_headshot_rate
    SortType.ForPlayer.KAST -> R.string.stats_player_kast
    SortType.ForPlayer.IMPACT -> R.string.stats_player_impact
    SortType.ForPlayer.ADR -> R.string.stats_player_adr
    SortType.ForPlayer.MAPS -> R.string.stats_player_maps
    SortType.ForPlayer.ROUND_FIRST_KILL -> R.string.stats_player_round_first_kill
    SortType.ForPlayer.ROUND_AWP_KILL -> R.string.stats_player_round_awp_kill
    // The shared names map to stats_team_* strings here, apart from their stats_player_*
    // counterparts above.
    SortType.ForTeam.RATING -> R.string.stats_team_rating
    SortType.ForTeam.WIN_RATE -> R.string.stats_team_win_rate
    SortType.ForTeam.KD -> R.string.stats_team_kd
    SortType.ForTeam.MAPS -> R.string.stats_team_maps
    SortType.ForTeam.AVG_KILL -> R.string.stats_team_avg_kill
    SortType.ForTeam.AVG_DEATH -> R.string.stats_team_avg_death
    SortType.ForTeam.AVG_ASSIST -> R.string.stats_team_avg_assist
    SortType.ForTeam.PISTOL_WIN_RATE -> R.string.stats_team_pistol_win_rate
    SortType.ForTeam.HEADSHOT_RATE -> R.string.stats_team_headshot_rate
    SortType.ForTeam.FIRST_FIVE_ROUND_WIN_RATE -> R.string.stats_team_first_five_round_win_rate
    SortType.ForTeam.TOTAL_KILL -> R.string.stats_team_total_kill
    SortType.ForTeam.TOTAL_DEATH -> R.string.stats_team_total_death
    SortType.ForTeam.TOTAL_ASSIST -> R.string.stats_team_total_assist
    // ForMap shares no names with the other two sets, so each of its seven constants appears only
    // once in this `when`.
    SortType.ForMap.USAGE_COUNT -> R.string.stats_map_usage_count
    SortType.ForMap.ROUND_COUNT -> R.string.stats_map_round_count
    SortType.ForMap.OVERTIME_COUNT -> R.string.stats_map_overtime_count
    SortType.ForMap.T_WIN_RATE -> R.string.stats_map_t_win_rate
    SortType.ForMap.CT_WIN_RATE -> R.string.stats_map_ct_win_rate
    SortType.ForMap.AVG_ROUND -> R.string.stats_map_avg_round
    SortType.ForMap.TOP_WIN_TEAM -> R.string.stats_map_top_win_team
}

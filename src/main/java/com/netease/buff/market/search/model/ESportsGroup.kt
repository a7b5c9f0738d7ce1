package com.netease.buff.market.search.model

import sv.ValueProvider

/**
 * A group of the e-sports filter; [value] is its filter key.
 */
enum class ESportsGroup(override val value: String) : ValueProvider {
    PRO_PLAYER("proplayer"),
    TOURNAMENT("tournament"),
    TOURNAMENT_TEAM("tournamentteam")
}

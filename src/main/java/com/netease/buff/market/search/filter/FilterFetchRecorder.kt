package com.netease.buff.market.search.filter

import java.util.concurrent.ConcurrentHashMap

/**
 * Remembers when the saved filter configurations of a game and origin were last fetched.
 */
object FilterFetchRecorder {

    private val fetchedAt = ConcurrentHashMap<String, Long>()

    /** Notes that the configurations of [gameId] and [origin] (its value) were fetched now. */
    fun record(gameId: String, origin: String) {
        fetchedAt["$gameId/$origin"] = System.currentTimeMillis()
    }
}

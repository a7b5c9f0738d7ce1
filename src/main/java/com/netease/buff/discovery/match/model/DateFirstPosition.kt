package com.netease.buff.discovery.match.model

/** Where the first match of a day stands in a match list: its [index] and start time (seconds). */
data class DateFirstPosition(val index: Int, val startTime: Long) {

    /** The same as [index]. */
    val position: Int get() = index

    /** The same as [startTime]. */
    val timestamp: Long get() = startTime
}

package common

/**
 * The clock the app's time rules read.
 */
object TimeUtils {

    /** Now, in ms since the epoch. */
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** The store's daily offline time, [hour]:[minute], as the settings keep it. */
    fun toOfflineTime(hour: Int, minute: Int): Pair<Int, Int> = hour to minute
}

package common

/**
 * The clock the app's time rules read.
 */
object TimeUtils {

    /** Now, in ms since the epoch. */
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}

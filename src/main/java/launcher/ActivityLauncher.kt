package launcher

/** Arguments a screen is opened with besides its own. */
object ActivityLauncher {

    /** [activityId] names the promotion the screen was opened from; empty for none. */
    data class ActivityArgs(val activityId: String = "")
}

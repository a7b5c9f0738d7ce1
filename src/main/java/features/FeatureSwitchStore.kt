package features

/**
 * Switches that screens check before account-bound work (push, stats, reloads).
 */
object FeatureSwitchStore {

    /** Whether screens reload their data each time they come back to the front. */
    @Volatile
    var alwaysReloadOnResume: Boolean = false

    /** Account-bound features run once someone is logged in. */
    fun isEnabled(): Boolean = AppFeatureFlags.isEnabled()

    fun isLoggedIn(): Boolean = AppFeatureFlags.isLoggedIn()
}

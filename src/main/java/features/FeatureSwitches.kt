package features

/**
 * Switches of features that depend on the user's state.
 */
object FeatureSwitches {

    /** Saved filter configurations belong to an account, so they are offered once someone is logged in. */
    fun isConfigurationFilterEnabled(): Boolean = AppFeatureFlags.isLoggedIn()
}

package fragments

/**
 * A fragment that handles the back button itself; its host asks it first.
 */
interface BackPressHandler {

    /** Handles a back press; true when it was consumed, so the host does nothing more. */
    fun onBackPressed(): Boolean
}

package retrieval

/**
 * Reading an [AutoRetrievalState].
 */
object AutoRetrievalStateUtils {

    /** Whether the switch shows as on: only while retrieval is switched on and working. */
    fun isEnabled(state: AutoRetrievalState): Boolean = state == AutoRetrievalState.AUTO_RETRIEVAL_OPEN
}

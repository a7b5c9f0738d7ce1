package app.analytics

/**
 * An analytics event named [name] with no parameters; [send] logs it.
 */
class EventBuilder(private val name: String) {

    fun send() {
        FirebaseEventLogger.logEvent(name, null)
    }
}

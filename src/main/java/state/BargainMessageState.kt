package state

/** The review state a bargain message template is moved to; [value] is the API's `to_state`. */
enum class BargainMessageState(val value: String) {
    PASSED("passed"),
    REJECTED("rejected")
}

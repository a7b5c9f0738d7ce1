package auth

/**
 * The states of the user's bank-deposit wallet authorization, by the value the server sends as
 * the auth info's status.
 */
enum class EjzbAuthState(val value: String) {
    NO_AUTH("no_auth"),
    VALID("valid"),
    EXPIRED("expired"),
}

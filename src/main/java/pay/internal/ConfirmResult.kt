package pay.internal

/**
 * How the buyer-info confirmation of a P2P trade ended.
 */
internal enum class ConfirmResult {
    /** The user went through the confirmation; the trade goes on. */
    SUCCESS,

    /** The host page went away before the user answered; the flow ends here. */
    FINALE,
}

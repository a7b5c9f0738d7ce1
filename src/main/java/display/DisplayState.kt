package display

/**
 * The states an asset card of a list is drawn in.
 */
enum class DisplayState {
    LOGIN_EXPIRED
}

package review

/**
 * Why the review state of a weapon case can't be read; the asset view then shows the state as a
 * prompt (highlighted) instead of a plain label.
 */
enum class ReviewStatePromptType {
    /** The Steam login expired, so the state must be refreshed after signing in again. */
    LOGIN_EXPIRED
}

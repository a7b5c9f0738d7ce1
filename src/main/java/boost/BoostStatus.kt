package boost

/**
 * The state of the Steam accelerator ([booster.BoosterService]).
 */
enum class BoostStatus {
    STOPPED,
    STARTED
}

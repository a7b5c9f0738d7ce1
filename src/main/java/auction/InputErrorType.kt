package auction

/**
 * Which price input of an auction listing a validation failure belongs to.
 */
enum class InputErrorType {
    STARTING_PRICE_INPUT_WRONG,
    BUYOUT_PRICE_REQUIRED,
    BUYOUT_PRICE_INPUT_WRONG
}

package order

/**
 * The trade state of a bill order (the `state` key of an order). The server sends the constant's
 * name.
 */
enum class OrderDescriptor {
    TO_BE_DELIVERED,
    REFUNDING,
    SUCCESS,
    FAILED,
    FAILED_CANCELED,
    FAILED_TIMEOUT
}

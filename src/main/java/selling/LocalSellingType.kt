package selling

/** Whether an on-sale order is sold at a fixed price ([SELL]) or auctioned ([AUCTION]). */
enum class LocalSellingType {
    SELL,
    AUCTION
}

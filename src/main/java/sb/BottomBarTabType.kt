package sb

/** Which trade the goods detail screen's bottom bar offers first: buying or renting the item. */
enum class BottomBarTabType {
    SELL,
    RENT
}

package trade

/** The state of the trades a purchases tab lists, in a game with trade settlement. */
enum class TradeStatus {
    /** Bought orders the buyer has to confirm. */
    PENDING,

    /** Bought orders waiting for the other side to confirm. */
    SETTLING
}

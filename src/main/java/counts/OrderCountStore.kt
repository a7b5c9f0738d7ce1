package counts

/**
 * The counts of the user's pending orders, per game, as last reported by the server.
 */
object OrderCountStore {

    /** The pending order count of each game id. */
    data class Counts(val countsByGame: Map<String, Int> = emptyMap())

    @Volatile
    private var counts = Counts()

    /** The counts last stored. */
    fun current(): Counts = counts
}

package sell

/** Where the listing or selling screen was opened from. */
enum class ListingSource {
    /** The user's store: repricing orders already on sale. */
    STORE
}

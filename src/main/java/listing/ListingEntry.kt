package listing

/** Where a listing of the user's items comes from. */
object ListingEntry {

    /** What the listed orders are for. */
    enum class Mode {
        /** Items on sale. */
        SELL,

        /** Items offered for rent. */
        RENT
    }
}

package sell

/** Where the listing or selling screen was opened from. */
enum class ListingSource {
    /** The user's store: repricing orders already on sale. */
    STORE,

    /** The backpack: selling items bought and kept on the platform. */
    BACKPACK,

    /** The Steam inventory (or its fast-supply page): listing items not yet on the platform. */
    INVENTORY
}

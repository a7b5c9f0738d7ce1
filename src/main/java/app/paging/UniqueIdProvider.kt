package app.paging

/**
 * Provides a unique id for pager items to deduce whether two items are the same data item
 * when the pager is reloaded.
 */
interface UniqueIdProvider {
    /**
     * Two items returning equal ids are treated as the same row across a reload, so ids must stay
     * stable.
     */
    val uniqueId: String
}

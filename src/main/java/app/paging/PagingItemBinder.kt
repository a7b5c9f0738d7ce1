package app.paging

/**
 * Interface to bind item data to a view holder.
 */
interface PagingItemBinder<ITEM> {

    /**
     * Called when RecyclerView binds current ViewHolder.
     */
    fun onAttach() {}

    /**
     * Called when RecyclerView unbinds current ViewHolder.
     */
    fun onDetach() {}

    /**
     * Called when the binding item is changed or init.
     */
    fun bind2(dataPosition: Int, item: ITEM)

    /**
     * Same as [bind2], with payloads.
     */
    fun bindWithPayloads(dataPosition: Int, item: ITEM, payloads: List<Any>) {}
}

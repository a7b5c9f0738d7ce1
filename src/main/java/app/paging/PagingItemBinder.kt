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
     * Called when the binding item is changed or init. Binders implement it under one of its
     * three names: bind2, bind or render.
     */
    fun bind2(dataPosition: Int, item: ITEM) = bind(dataPosition, item)

    /** Same as [bind2]. */
    fun bind(dataPosition: Int, item: ITEM) = render(dataPosition, item)

    /** Same as [bind2]. */
    fun render(dataPosition: Int, item: ITEM) {}

    /**
     * Same as [bind2], with payloads.
     */
    fun bindWithPayloads(dataPosition: Int, item: ITEM, payloads: List<Any>) {}
}

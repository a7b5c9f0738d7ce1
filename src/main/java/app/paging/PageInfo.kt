package app.paging

data class PageInfo(val totalCount: Int, val pageNum: Int, val pageCount: Int) {

    /**
     * Decouple page info and actual items.
     */
    interface Pageable<out ITEM> {
        val pageInfo: PageInfo

        val items: List<ITEM>

        /**
         * Lets callers destructure a page as (pageInfo, items) without reading each part
         * separately.
         */
        fun toPair(): Pair<PageInfo, List<ITEM>> = pageInfo to items

        /** Whether the page holds nothing to show. */
        fun isEmpty(): Boolean = items.isEmpty()

        /**
         * Whether another page may follow; by default while pages still bring items, as the
         * paging adapter ends a list on an empty page.
         */
        fun hasMore(): Boolean = items.isNotEmpty()
    }
}

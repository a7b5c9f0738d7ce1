package app.paging

data class PageInfo(val totalCount: Int, val pageNum: Int, val pageCount: Int) {

    /**
     * Decouple page info and actual items.
     */
    interface Pageable<out ITEM> {
        fun getPageInfo(): PageInfo

        fun getItems(): List<ITEM>

        /**
         * Lets callers destructure a page as (pageInfo, items) without reading each part
         * separately.
         */
        fun toPair(): Pair<PageInfo, List<ITEM>> = getPageInfo() to getItems()
    }
}

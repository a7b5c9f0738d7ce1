package paging

/** A list row's view holder, drawn by [app.paging.PagingItemBinder.render]; the same as [app.paging.PagingItemBinder]. */
typealias ListHolder<T> = app.paging.PagingItemBinder<T>

package paging

import app.paging.PagingViewHolder

/** The row holder of a paged list: a [PagingViewHolder]; list screens name it so. */
typealias DataViewHolder<T> = PagingViewHolder<T>

package listing

import android.view.View
import app.paging.PagingViewHolder

/**
 * A row of a paged list that binds one [T] in [bind2].
 */
abstract class BaseViewHolder<T>(view: View) : PagingViewHolder<T>(view) {

    abstract override fun bind2(dataPosition: Int, item: T)
}

package views

import android.view.View
import androidx.core.content.ContextCompat
import extensions.onClick

/** Runs [action] on a click, ignoring quick repeats. */
fun View.buffClick(action: () -> Unit) = onClick(true, action)

/** The colour of a colour resource, from the view's context. */
fun View.loadColor(id: Int): Int = ContextCompat.getColor(context, id)

/** The string resource formatted with [args], from the view's context. */
fun View.loadString(id: Int, vararg args: Any?): String = context.getString(id, *args)

/** Hides the view but keeps its space (INVISIBLE). */
fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

/** The size in pixels of the dimension resource [id], from the holder's view. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.getDimenPixelSize(id: Int): Int = itemView.resources.getDimensionPixelSize(id)

/** Runs [action] on a click, ignoring quick repeats; the same as [buffClick]. */
fun View.setOnFastClickListener(action: () -> Unit) = onClick(true, action)

/** The elevation of the dimension resource [id], in pixels. */
fun View.resolveElevation(id: Int): Float = resources.getDimension(id)

package ext

import android.content.Context
import android.view.View

/** Removes the view from the layout (GONE). */
fun View.setGone() {
    visibility = View.GONE
}

/** The colour of a colour resource. */
fun android.content.res.Resources.colorInt(id: Int): Int = androidx.core.content.res.ResourcesCompat.getColor(this, id, null)

/** A dimension resource in whole pixels. */
fun Context.dimenPixel(id: Int): Int = this.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun View.dimenPixel(id: Int): Int = context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.fragment.app.Fragment.dimenPixel(id: Int): Int = requireContext().resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.dimenPixel(id: Int): Int = itemView.context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun Context.getDimenPixel(id: Int): Int = this.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun View.getDimenPixel(id: Int): Int = context.resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.fragment.app.Fragment.getDimenPixel(id: Int): Int = requireContext().resources.getDimensionPixelSize(id)

/** A dimension resource in whole pixels. */
fun androidx.recyclerview.widget.RecyclerView.ViewHolder.getDimenPixel(id: Int): Int = itemView.context.resources.getDimensionPixelSize(id)

/** Removes the view from the layout (GONE). */
fun android.view.View.beGone() {
    visibility = android.view.View.GONE
}

/** Makes the view visible. */
fun android.view.View.beVisible() {
    visibility = android.view.View.VISIBLE
}

/** Sets the same padding on all four sides. */
fun android.view.View.setPadding(all: Int) = setPadding(all, all, all, all)

/** The list's usual set-up: rows changed in place are not cross-faded. */
fun androidx.recyclerview.widget.RecyclerView.configureDefaults() {
    (itemAnimator as? androidx.recyclerview.widget.SimpleItemAnimator)?.supportsChangeAnimations = false
}

/** A drawable of the colour resource [id] (theme-resolved). */
fun androidx.fragment.app.Fragment.resolveColorDrawable(id: Int): android.graphics.drawable.ColorDrawable =
    android.graphics.drawable.ColorDrawable(androidx.core.content.ContextCompat.getColor(requireContext(), id))

package preview

import android.view.View

/** The long-press preview of an asset's row (see [AssetPreview]). */
object PreviewPortal {

    /** Turns the preview off on [view]: a stacked row stands for no single asset. */
    fun hide(view: View) {
        view.setOnLongClickListener(null)
        view.isLongClickable = false
    }
}

package app.popup.menu

/** One row of a [PopupMenu]: the [text] it shows. */
data class PopupItem(val text: CharSequence)

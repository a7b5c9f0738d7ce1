package ext

import android.view.View
import androidx.annotation.StringRes
import ui.dialog.HighlightTextFormatter

/** The string [id] with its highlight markup applied (see [HighlightTextFormatter.format]). */
fun View.highlight(@StringRes id: Int): CharSequence = HighlightTextFormatter.format(context.getString(id))

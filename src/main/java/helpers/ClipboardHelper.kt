/*
 * Puts plain text on the system clipboard, replacing its current primary clip.
 */
package helpers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Puts text on the system clipboard.
 */
object ClipboardHelper {

    fun copy(context: Context, text: CharSequence) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip carries no label, only the text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}

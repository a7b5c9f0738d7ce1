package tips

import android.content.Context
import android.widget.Toast

/** A toast of a [title] line over a [message] line. */
class ToastHelper(private val context: Context, private val title: String, private val message: String) {

    fun show() {
        Toast.makeText(context, "$title\n$message", Toast.LENGTH_LONG).show()
    }
}

package app.util

import android.view.View
import androidx.viewbinding.ViewBinding

/** Takes the binding's views off the screen (its root is gone) until it is shown again. */
fun ViewBinding.unbind() {
    root.visibility = View.GONE
}

package com.netease.buff.core

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

/** Shows [message] in a short toast; empty messages show nothing. */
fun Context.toastShort(message: CharSequence?) {
    if (message.isNullOrEmpty()) return
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/** Shows [message] in a long toast; empty messages show nothing. */
fun Context.toastLong(message: CharSequence?) {
    if (message.isNullOrEmpty()) return
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

/** Shows [message] in a short toast while the fragment is attached. */
fun Fragment.toastShort(message: CharSequence?) {
    context?.toastShort(message)
}

/** Shows [message] in a long toast while the fragment is attached. */
fun Fragment.toastLong(message: CharSequence?) {
    context?.toastLong(message)
}

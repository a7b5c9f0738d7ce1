package app.common

import android.view.View
import androidx.core.view.doOnAttach
import extensions.launchOnUI
import kotlinx.coroutines.CoroutineScope

/** Runs [block] on the main thread in the view's scope once the view is attached to a window. */
fun View.onAttached(block: suspend CoroutineScope.() -> Unit) {
    doOnAttach { launchOnUI(block) }
}

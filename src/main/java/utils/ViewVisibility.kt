package utils

import android.view.View

/** Whether this view is set VISIBLE. */
fun View.isViewVisible(): Boolean = visibility == View.VISIBLE

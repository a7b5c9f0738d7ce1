package app.discovery.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The upload bar over a picture of the picture selector: the progress of an upload, full once it
 * is done, empty once it failed.
 */
class UploadProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    init {
        isIndeterminate = false
    }

    fun setProgressMax(max: Int) {
        this.max = max
    }

    /** The upload is done: the bar shows full. */
    fun showSuccess() {
        progress = max
    }

    /** The upload failed: the bar shows empty. */
    fun showError() {
        progress = 0
    }
}

package common

/** A picture to preview full screen. */
sealed class PreviewItem {
    /** The picture at [url]. */
    data class Url(val url: String) : PreviewItem()
}

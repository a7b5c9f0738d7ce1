package utils

import android.net.Uri

/**
 * Tells what a link points at.
 */
object UrlChecker {

    private val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")

    /** True for an http(s) link whose path ends in an image file extension. */
    fun isImageUrl(url: String): Boolean {
        val uri = Uri.parse(url) ?: return false
        if (uri.scheme != "http" && uri.scheme != "https") return false
        val extension = uri.path?.substringAfterLast('/')?.substringAfterLast('.', "")?.lowercase() ?: return false
        return extension in imageExtensions
    }
}

package helper

import android.graphics.BitmapFactory
import android.graphics.Point
import ui.dialog.ImageUrlResolver
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Uploads an image with an upload token (see [ImageUrlResolver.uploadFile]) and keeps the size of
 * each uploaded image by its URL.
 */
object ImageUploader {

    /** An uploaded image: its [url] and size in pixels. */
    class Image(val url: String, val width: Int, val height: Int)

    private val sizes = mutableMapOf<String, Point>()

    /** The sizes of the uploaded images, by URL. */
    fun imageSizes(): MutableMap<String, Point> = sizes

    @Throws(IOException::class)
    fun upload(token: String, input: InputStream): Image {
        val bytes = input.use { it.readBytes() }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val uploaded = ImageUrlResolver.uploadFile(token, ByteArrayInputStream(bytes))
        return Image(uploaded.url, bounds.outWidth, bounds.outHeight)
    }
}

package helper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ui.dialog.ImageUrlResolver
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream

/** Uploads an image with an upload token (see [ImageUrlResolver.uploadFile]). */
object Uploader {

    /** Uploads [input]; [onProgress] gets the number of bytes sent once they are. */
    @Throws(IOException::class)
    suspend fun upload(token: String, input: InputStream, onProgress: (Long) -> Unit): ImageUrlResolver.UploadedImage {
        val bytes = withContext(Dispatchers.IO) { input.use { it.readBytes() } }
        val uploaded = withContext(Dispatchers.IO) { ImageUrlResolver.uploadFile(token, ByteArrayInputStream(bytes)) }
        onProgress(bytes.size.toLong())
        return uploaded
    }
}

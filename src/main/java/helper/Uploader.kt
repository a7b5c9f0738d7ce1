package helper

import app.http2.ProgressListener
import ui.dialog.ImageUrlResolver
import java.io.IOException
import java.io.InputStream

/** Uploads an image with an upload token (see [ImageUrlResolver.upload]). */
object Uploader {

    /** Uploads [input]; [onProgress] gets the number of the image's bytes sent so far. */
    @Throws(IOException::class)
    suspend fun upload(token: String, input: InputStream, onProgress: (Long) -> Unit): ImageUrlResolver.UploadedImage {
        val report = onProgress
        return ImageUrlResolver.upload(token, input, object : ProgressListener {
            override suspend fun onProgress(sent: Long) = report(sent)

            override suspend fun isCancelled(): Boolean = false
        })
    }
}

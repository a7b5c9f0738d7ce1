/*
 * Places image-recognition files in a cache subfolder and turns them into content URIs through a
 * FileProvider whose authority is the package name plus a fixed suffix.
 */
package imagerecognition

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object ImageRecognitionFiles {

    fun getImageFile(context: Context, name: String): File {
        val dir = File(context.cacheDir, "image_recognition")
        if (!dir.exists()) {
            dir.mkdir()
        }
        return File(dir, name)
    }

    fun getAuthority(context: Context): String {
        return "${context.packageName}.image_recognition"
    }

    fun getUriForFile(context: Context, file: File): Uri? {
        return try {
            FileProvider.getUriForFile(context, getAuthority(context), file)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        }
    }
}

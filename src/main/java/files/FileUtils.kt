package files

import android.net.Uri
import java.io.File

/** File helpers for pictures picked from the device. */
object FileUtils {

    /** The local file a `file:` uri (or a bare path) points at; null for other schemes. */
    fun uriToFile(uri: Uri): File? {
        if (uri.scheme != null && uri.scheme != "file") return null
        return uri.path?.let { File(it) }
    }
}

package util

import android.content.ContentResolver
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.FileCache
import utils.readInputStream
import java.io.File

/**
 * Copies the content at [uri] into the app's file cache, keyed by the name [nameProvider] gives
 * (the uri itself when it gives none); null when the content can't be read.
 */
suspend fun ContentResolver.copyToFile(uri: Uri, nameProvider: () -> String?): File? = withContext(Dispatchers.IO) {
    readInputStream(uri) { stream -> FileCache.save(nameProvider() ?: uri.toString(), stream) }
}

/** This colour as "#AARRGGBB". */
fun Int.toColorString(): String = String.format("#%08X", this)

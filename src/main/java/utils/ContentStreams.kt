package utils

import android.content.ContentResolver
import android.net.Uri
import java.io.InputStream

/**
 * Reads the content at [uri] with [block]; null when it can't be opened or read.
 */
fun <T> ContentResolver.readInputStream(uri: Uri, block: (InputStream) -> T): T? =
    try {
        openInputStream(uri)?.use(block)
    } catch (e: java.io.IOException) {
        null
    } catch (e: SecurityException) {
        null
    }

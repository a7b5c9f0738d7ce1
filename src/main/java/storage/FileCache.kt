package storage

import appcontext.AppContextHolder
import java.io.File
import java.io.InputStream

/**
 * Files kept in the app's cache folder, e.g. images picked to be uploaded.
 */
object FileCache {

    private val folder: File
        get() = File(AppContextHolder.get().cacheDir, "files").apply { mkdirs() }

    /** Saves [input] as the cached file named after [key] and returns it. */
    fun save(key: String, input: InputStream): File {
        val file = File(folder, key.hashCode().toUInt().toString(16))
        file.outputStream().use { input.copyTo(it) }
        return file
    }
}

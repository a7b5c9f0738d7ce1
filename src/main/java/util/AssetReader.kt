package util

import android.content.Context
import java.io.IOException

/** Reads files bundled in the app's assets. */
object AssetReader {

    /** The bytes of the asset at [path], or null when there is none. */
    fun read(context: Context, path: String): ByteArray? = try {
        context.assets.open(path).use { it.readBytes() }
    } catch (e: IOException) {
        null
    }
}

package compression

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.Deflater
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * These bytes gzip-compressed at [level] (0..9, or -1 for the default), written through a buffer
 * of [bufferSize] bytes.
 */
fun ByteArray.gzip(level: Int = Deflater.DEFAULT_COMPRESSION, bufferSize: Int = 512): ByteArray {
    val out = ByteArrayOutputStream()
    object : GZIPOutputStream(out, bufferSize) {
        init {
            def.setLevel(level)
        }
    }.use { it.write(this) }
    return out.toByteArray()
}

/** These gzip-compressed bytes expanded, read [bufferSize] bytes at a time; null when they aren't gzip data. */
fun ByteArray.ungzip(bufferSize: Int = 512): ByteArray? {
    return try {
        GZIPInputStream(ByteArrayInputStream(this), bufferSize).use { input ->
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(bufferSize)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                out.write(buffer, 0, read)
            }
            out.toByteArray()
        }
    } catch (e: IOException) {
        null
    }
}

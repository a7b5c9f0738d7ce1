package ui.dialog

import java.io.File

/** The kind of a picture file, as far as a thumbnail needs to know it. */
enum class PicMediaType {
    GIF,
    OTHER
}

/** Tells a picture's kind from the first bytes of its file. */
object MediaTypeDetector {

    /** [PicMediaType.GIF] when [file] starts with a GIF signature; missing or unreadable files are [PicMediaType.OTHER]. */
    fun detect(file: File?): PicMediaType {
        if (file == null || !file.isFile) return PicMediaType.OTHER
        val header = ByteArray(4)
        val read = try {
            file.inputStream().use { it.read(header) }
        } catch (e: java.io.IOException) {
            -1
        }
        return if (read == 4 && String(header, Charsets.US_ASCII) == "GIF8") PicMediaType.GIF else PicMediaType.OTHER
    }
}

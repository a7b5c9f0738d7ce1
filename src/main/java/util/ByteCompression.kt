package util

import java.io.ByteArrayOutputStream
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.Inflater

/**
 * Deflate compression of byte arrays, for data handed between screens in a bundle.
 */
object ByteCompression {

    /** [data] deflated at [level] (0-9), written through a buffer of [bufferSize] bytes. */
    fun deflate(data: ByteArray, level: Int, bufferSize: Int): ByteArray {
        val deflater = Deflater(level)
        try {
            deflater.setInput(data)
            deflater.finish()
            val out = ByteArrayOutputStream(data.size / 2 + 16)
            val buffer = ByteArray(bufferSize)
            while (!deflater.finished()) {
                val count = deflater.deflate(buffer)
                out.write(buffer, 0, count)
            }
            return out.toByteArray()
        } finally {
            deflater.end()
        }
    }

    /** [data] inflated back, read through a buffer of [bufferSize] bytes; null when it is not deflated data. */
    fun inflate(data: ByteArray, bufferSize: Int): ByteArray? {
        val inflater = Inflater()
        try {
            inflater.setInput(data)
            val out = ByteArrayOutputStream(data.size * 2)
            val buffer = ByteArray(bufferSize)
            while (!inflater.finished()) {
                val count = inflater.inflate(buffer)
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null
                }
                out.write(buffer, 0, count)
            }
            return out.toByteArray()
        } catch (e: DataFormatException) {
            return null
        } finally {
            inflater.end()
        }
    }
}

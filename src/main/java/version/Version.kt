/*
 * Integer-segment version numbers with an empty value, a 1.0.7 default and a binary reader.
 */
package version

import rj.a_2

import java.io.DataInputStream
import java.io.InputStream

/**
 * 版本号.
 */
class Version(vararg numbers: Int) : a_2(*numbers) {

    companion object {

        val EMPTY = Version()

        val DEFAULT = Version(1, 0, 7)

        /**
         * Reads a big-endian int count, then that many ints. A count of 3 followed by 1, 0, 7
         * gives 1.0.7, a count of zero or less gives an empty version, and a stream that ends
         * early throws EOFException.
         */
        fun read(stream: InputStream): Version {
            // 先读取段数, 再依次读取每一段
            val data = DataInputStream(stream)
            val size = data.readInt()
            val buffer = (1..size).map { data.readInt() }
            return Version(*buffer.toIntArray())
        }
    }

    override fun h(): Boolean = f(DEFAULT)
}

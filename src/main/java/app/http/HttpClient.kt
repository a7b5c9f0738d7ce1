package app.http

import com.netease.ps.loghub.network.InputReadError
import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

object HttpClient {
    fun post(url: String, headers: Map<String, String>, body: InputStream, connectionTimeoutMillis: Int, readTimeoutMillis: Int): Response {
        // The check is case-sensitive, and the exception is thrown before any connection is
        // opened.
        val requestUrl = if (url.startsWith("https://")) {
            url
        } else {
            throw IllegalArgumentException("protocol not supported: $url")
        }
        val connection = URL(requestUrl).openConnection() as HttpsURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = connectionTimeoutMillis
            connection.readTimeout = readTimeoutMillis
            connection.setRequestProperty("Accept-Charset", "UTF-8")
            connection.setRequestProperty("User-Agent", "Loghub SDK - Android")
            connection.setRequestProperty("Connection", "Keep-Alive")
            connection.setRequestProperty("Cache-Control", "no-cache")
            connection.setRequestProperty("Transfer-Encoding", "chunked")
            // These are applied after the defaults, so a caller header with the same name replaces
            // the default value.
            for ((key, value) in headers) {
                connection.setRequestProperty(key, value)
            }
            connection.setChunkedStreamingMode(16384)
            connection.doInput = true
            connection.doOutput = true
            connection.useCaches = false
            // A failed DNS lookup surfaces as a NullPointerException from getOutputStream
            try {
                connection.outputStream
            } catch (e: NullPointerException) {
                throw IOException("System DNS lookup failure")
            }.use { os ->
                val buffer = ByteArray(16384)
                while (true) {
                    val length = try {
                        body.read(buffer)
                    } catch (e: IOException) {
                        throw InputReadError("Unable to read the input stream", e)
                    }
                    when {
                        // A result of -1 ends the stream; a 0-byte read writes nothing and the
                        // loop reads again.
                        length <= -1 -> break
                        length == 0 -> Unit
                        else -> os.write(buffer, 0, length)
                    }
                }
            }
            val data = connection.inputStream.readBytes()
            return Response(connection.responseCode, connection.responseMessage, connection.headerFields, data)
        } finally {
            connection.disconnect()
        }
    }
}

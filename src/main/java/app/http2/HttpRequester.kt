package app.http2

import com.netease.filepicker.InputReadError
import java.io.IOException
import java.io.InputStream
import java.io.StreamCorruptedException
import java.net.URL
import java.net.HttpURLConnection

object HttpRequester {
    private fun readResponseStream(conn: HttpURLConnection): InputStream {
        return try {
            // A connection with an error status throws here, so its body is read from errorStream.
            // The original exception is rethrown only when no error body exists.
            conn.inputStream
        } catch (e: IOException) {
            conn.errorStream ?: throw e
        }
    }

    enum class HttpMethod(val value: String) {
        HEAD("HEAD"), GET("GET"), POST("POST"), PATCH("PATCH"),
    }

    suspend fun post(
        url: String,
        headers: Map<String, String>,
        body: InputStream?,
        callback: ProgressListener?,
        connectionTimeoutMillis: Int,
        readTimeoutMillis: Int,
    ): Response2? {
        return request(
            HttpMethod.POST,
            url,
            headers,
            body,
            bodyReadLimit = null,
            bodyExists = null,
            callback,
            connectionTimeoutMillis,
            readTimeoutMillis
        )
    }

    suspend fun request(
        method: HttpMethod,
        url: String,
        headers: Map<String, String>,
        body: InputStream?,
        bodyReadLimit: Long? = null,
        bodyExists: Boolean? = null,
        callback: ProgressListener?,
        connectionTimeoutMillis: Int,
        readTimeoutMillis: Int,
    ): Response2? {
        if (url.startsWith("https://") || url.startsWith("http://")) {
            // The cast needs an http(s) URL, which is checked above. The finally block disconnects
            // on return, on cancellation and on any exception.
            return URL(url).openConnection().let { it as HttpURLConnection }.run {
                try {
                    val useBody = body != null
                    requestMethod = method.value
                    connectTimeout = connectionTimeoutMillis
                    readTimeout = readTimeoutMillis
                    setRequestProperty("Accept-Charset", "UTF-8")
                    setRequestProperty(
                        "User-Agent", "File Picker Client - Android Kotlin"
                    )
                    setRequestProperty("Connection", "Keep-Alive")
                    setRequestProperty("Cache-Control", "no-cache")
                    if (useBody) setRequestProperty("Transfer-Encoding", "chunked")
                    // Caller headers are set after the defaults, so a caller entry with the same
                    // name replaces the default value.
                    for ((t, u) in headers.entries) {
                        setRequestProperty(t, u)
                    }
                    setChunkedStreamingMode(16 * 1024)
                    doInput = true
                    doOutput = useBody
                    useCaches = false
                    var cancellation: Boolean? = false
                    if (body != null) (try {
                        outputStream
                    } catch (e: NullPointerException) {
                        // getOutputStream can fail with an NPE when the host lookup fails
                        throw IOException("System DNS lookup failure", e)
                    }).use {
                        var lengthRead: Int
                        val buffer = ByteArray(16 * 1024)
                        var totalRead = 0L
                        // With no limit, reading stops only at end of stream or on cancellation.
                        // Example: a limit of 20000 reads 16384 bytes, then 3616.
                        var maxLengthLeft = bodyReadLimit ?: Long.MAX_VALUE
                        while (maxLengthLeft > 0L) {
                            lengthRead = try {
                                body.read(buffer, 0, minOf(buffer.size.toLong(), maxLengthLeft).toInt())
                            } catch (e: IOException) {
                                throw InputReadError(
                                    "Unable to read the input stream", e
                                )
                            }
                            maxLengthLeft -= lengthRead
                            if (lengthRead > -1) {
                                if (lengthRead == 0) continue
                                it.write(buffer, 0, lengthRead)
                                // Cancellation is checked after each chunk is written and before
                                // progress is reported, so the last written chunk is never
                                // reported.
                                cancellation = callback?.shouldStop()
                                if (cancellation == true) break
                                totalRead += lengthRead
                                callback?.onProgress(totalRead)
                            } else {
                                // When the caller says a body exists, an empty stream counts as an
                                // error rather than an empty upload.
                                if (bodyExists == true && totalRead == 0L) throw InputReadError(
                                    "Input file is ended prematurely", StreamCorruptedException(
                                        "Unexpected end of input"
                                    )
                                )
                                break
                            }
                        }
                    }
                    if (cancellation == true) {
                        return null
                    }
                    // The whole response body, success or error, is held in memory.
                    val data = readResponseStream(this).readBytes()
                    return Response2(responseCode, responseMessage, headerFields, data)
                } finally {
                    disconnect()
                }
            }
        }
        throw IllegalArgumentException("protocol not supported: $url")
    }
}

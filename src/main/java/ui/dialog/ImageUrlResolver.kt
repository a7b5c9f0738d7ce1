package ui.dialog

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Base64
import com.netease.buff.core.ApiUrlBuilder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import app.http2.HttpRequester
import app.http2.ProgressListener
import java.io.ByteArrayInputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStream

/**
 * Builds the URLs the app loads images from. The image host scales an image when its URL asks for
 * a size through plain query parameters (`width`, `height`), so a view loads no more pixels than
 * it shows; other parameters (`format`, `background`) pick a still frame or a backdrop.
 */
object ImageUrlResolver {

    /** One client for every upload, so its connections and threads are reused. */
    private val uploadClient by lazy { OkHttpClient() }

    /** An uploaded image: the URL it is served at. */
    class UploadedImage(val url: String)

    /**
     * Uploads the image read from [input] with the one-time upload [token] (see
     * request.ImageUploadGenTokenRequest) and returns where it is served. Blocks while it sends;
     * throws [IOException] when the upload fails.
     */
    @Throws(IOException::class)
    fun uploadFile(token: String, input: InputStream): UploadedImage {
        val image = Base64.encodeToString(input.use { it.readBytes() }, Base64.NO_WRAP)
        val body = JSONObject().put("token", token).put("image", image).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(ApiUrlBuilder.url("/api/upload/image")).post(body).build()
        uploadClient.newCall(request).execute().use { response ->
            return uploaded(response.body?.string() ?: throw IOException("no answer to the upload"))
        }
    }

    /**
     * As [uploadFile], sent through [HttpRequester] so that [listener] hears the bytes of the
     * image sent so far (on the main thread) and may stop the upload, which then throws.
     */
    @Throws(IOException::class)
    suspend fun upload(token: String, input: InputStream, listener: ProgressListener): UploadedImage {
        val image = withContext(Dispatchers.IO) { input.use { it.readBytes() } }
        val body = JSONObject().put("token", token).put("image", Base64.encodeToString(image, Base64.NO_WRAP)).toString()
            .toByteArray(Charsets.UTF_8)
        // The body carries the image in Base64, so the bytes sent are scaled to the image's bytes.
        val progress = object : ProgressListener {
            override suspend fun onProgress(sent: Long) =
                withContext(Dispatchers.Main) { listener.onProgress(sent * image.size / body.size) }

            override suspend fun isCancelled(): Boolean = listener.shouldStop()
        }
        val response = withContext(Dispatchers.IO) {
            HttpRequester.post(ApiUrlBuilder.url("/api/upload/image"), mapOf("Content-Type" to "application/json; charset=utf-8"),
                ByteArrayInputStream(body), progress, UPLOAD_TIMEOUT_MILLIS, UPLOAD_TIMEOUT_MILLIS)
        } ?: throw IOException("upload cancelled")
        return uploaded(String(response.data, Charsets.UTF_8))
    }

    /** The image the server's answer [text] to an upload names; throws when it names none. */
    private fun uploaded(text: String): UploadedImage {
        val answer = try { JSONObject(text) } catch (e: JSONException) { throw IOException("upload failed", e) }
        val url = answer.optJSONObject("data")?.optString("url").orEmpty()
        if (answer.optString("code") != "OK" || url.isEmpty()) {
            throw IOException(answer.optString("msg").ifEmpty { "upload failed" })
        }
        return UploadedImage(ApiUrlBuilder.url(url))
    }

    private const val UPLOAD_TIMEOUT_MILLIS = 30_000

    private const val PARAM_WIDTH = "width"
    private const val PARAM_HEIGHT = "height"
    private const val PARAM_FORMAT = "format"
    private const val PARAM_BACKGROUND = "background"

    /** Format asked for when an animated image must be shown still. */
    private const val STILL_FORMAT = "png"

    /**
     * [url] made absolute: a scheme-relative URL ("//host/path") gets https. Blank gives null.
     */
    fun resolve(url: String?): String? {
        if (url.isNullOrBlank()) return null
        return if (url.startsWith("//")) "https:$url" else url
    }

    /** [url] scaled to [width] x [height] pixels; sizes that aren't positive are left out. */
    fun resolve(url: String?, width: Int, height: Int): String? = resizedUrl(url, width, height)

    /** The placeholder a thumbnail shows until its picture arrives: a plain light-grey fill. */
    fun thumbnail(): Drawable = ColorDrawable(0xFFEEEEEE.toInt())

    /**
     * [url] for a view of [width] x [height] pixels. The first value tells whether the image is
     * shown animated: only a GIF ([isGif]) where [allowGif] permits it. An animated image keeps
     * its URL (scaling would drop the frames); any other is scaled, and a GIF shown still asks for
     * a still frame.
     */
    fun resolve(url: String?, isGif: Boolean, width: Int, height: Int, allowGif: Boolean): Pair<Boolean, String?> {
        val animate = isGif && allowGif
        if (animate) return true to resolve(url)
        val resized = resizedUrl(url, width, height) ?: return false to null
        return false to if (isGif) withParams(resized, PARAM_FORMAT to STILL_FORMAT) else resized
    }

    /** [url] scaled to [width] x [height] pixels; sizes that aren't positive are left out. */
    fun resizedUrl(url: String?, width: Int, height: Int): String? {
        val absolute = resolve(url) ?: return null
        return withParams(
            absolute,
            PARAM_WIDTH to width.takeIf { it > 0 }?.toString(),
            PARAM_HEIGHT to height.takeIf { it > 0 }?.toString()
        )
    }

    /** The inspection image at [url] as the full-size inspection view loads it (a still PNG). */
    fun buildInspectionUrl(url: String): String = withParams(resolve(url) ?: url, PARAM_FORMAT to STILL_FORMAT)

    /**
     * The preview of a transparent inspection image at [url] whose full size is [width] x
     * [height]; null without a URL.
     */
    fun buildInspectionPreviewUrl(url: String?, width: Int, height: Int): String? {
        val resized = resizedUrl(url, width, height) ?: return null
        return withParams(resized, PARAM_FORMAT to STILL_FORMAT)
    }

    /**
     * The transparent inspection image at [url] ([width] x [height]) drawn over the image at
     * [backgroundUrl].
     */
    fun buildInspectionUrlWithBackground(url: String, width: Int, height: Int, backgroundUrl: String): String {
        val resized = resizedUrl(url, width, height) ?: url
        return withParams(resized, PARAM_FORMAT to STILL_FORMAT, PARAM_BACKGROUND to (resolve(backgroundUrl) ?: backgroundUrl))
    }

    /** [url] with [params] set (a null value leaves the parameter out); other parameters stay. */
    private fun withParams(url: String, vararg params: Pair<String, String?>): String {
        val uri = Uri.parse(url)
        val names = params.map { it.first }.toSet()
        val builder = uri.buildUpon().clearQuery()
        for (name in uri.queryParameterNames) {
            if (name in names) continue
            for (value in uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value)
            }
        }
        for ((name, value) in params) {
            if (value != null) builder.appendQueryParameter(name, value)
        }
        return builder.build().toString()
    }
}

/*
 * Encodes a bitmap as PNG in memory, uploads it as a screenshot and returns the uploaded URL. The
 * image's width and height are cached under that URL. After an IOException it shows the uploading
 * state on the main thread and returns null. In every outcome the screenshot button is reset and
 * the bitmap is recycled, so the bitmap cannot be drawn again afterwards.
 */
package com.netease.buff.entry

import android.graphics.Bitmap
import android.graphics.Point
import common.ScreenshotUploader
import utils.withMainContext
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException

class PublishUrlCoroutine(val bitmap: Bitmap, val fileName: String, val activity: SteamWebActivity) {
    suspend operator fun invoke(): String? {
        val stream = ByteArrayOutputStream()
        return stream.use<ByteArrayOutputStream, String?> {
            val result = try {
                try {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    ScreenshotUploader.upload(fileName, ByteArrayInputStream(stream.toByteArray()), onProgress = UploadProgressCallback())
                } catch (e: IOException) {
                    withMainContext { ShowUploadingStateCoroutine(activity).invoke() }
                    return@use null
                }
            } finally {
                // The button is reset and the bitmap released whether the upload succeeded or not
                withMainContext { ResetScreenShotButtonCoroutine(activity).invoke() }
                bitmap.recycle()
            }
            result.url.also { url: String ->
                ScreenshotUploader.sizeCache.put(url, Point(result.width, result.height))
            }
        }
    }
}

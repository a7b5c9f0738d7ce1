package app.http2

import android.util.Base64
import app.http2.ImageProcessing.ImageOptions
import java.util.Locale

/**
 * Appending image processing directives after an URL.
 */
fun buildImageUrl(
    base: String, expectedCapacity: Int? = null, queryPrefix: String? = null, builder: ImageUrlScope.() -> Unit
): String {
    // Capacity example: a 100-char base with expectedCapacity 110 is not over 116, so 164 is used;
    // with 200, 200 is used.
    val stringBuilder = StringBuilder(
        if (expectedCapacity != null && expectedCapacity > (base.length + 16)) expectedCapacity
        else base.length + 64
    ).append(base)
    // The prefix is chosen once from the base URL; appendFopPrefix swaps it to a pipe after the
    // first directive.
    ImageUrlScope(
        stringBuilder, queryPrefix ?: stringBuilder.chooseFopPrefix()
    ).apply(builder)
    return stringBuilder.toString()
}

/**
 * Appends the pending prefix; later directives are joined with a pipe.
 */
private fun ImageUrlScope.appendFopPrefix() {
    // The first directive gets "?fop=", "&fop=" or a pipe; every later one gets "%7c", the
    // percent-encoded pipe.
    this.builder.append(this.prefix)
    this.prefix = "%7c"
}

private fun StringBuilder.findQueryIndex(): Int {
    val len = this.lastIndex
    var index = len
    // The whole URL is scanned from the end for the last '?' or '&'; -1 is returned when there is
    // none.
    while (index >= 0) {
        when (this[index]) {
            '&', '?' -> return index
        }
        index--
    }
    return -1
}

private fun StringBuilder.chooseFopPrefix(): String {
    val index = this.findQueryIndex()
    if (index > 0) {
        // The match is only on the last '?' or '&', so an existing fop is chained onto only when
        // it is the final parameter. Example: "...?fop=a" gives "%7c".
        if (this.length > index + 5 && this.startsWith("fop=", index + 1)) {
            // a fop parameter is already present: chain onto it
            return "%7c"
        } else {
            return "&fop="
        }
    } else {
        return "?fop="
    }
}

/**
 * Appends an `imageView/<mode>` directive followed by the optional parts that are set.
 */
fun ImageUrlScope.appendImageView(
    mode: ImageOptions.ScaleMode,
    width: Int?,
    height: Int?,
    longEdge: Int?,
    shortEdge: Int?,
    gaussianRadius: Int?,
    format: ImageOptions.ImageFormat?,
    astcBlockSize: ImageOptions.AstcBlockSize?,
    firstFrameOnly: Boolean,
    jpegSubsampling: ImageOptions.JpegSubsampling?,
    quality: Int?,
    lossyPngQuality: Int?,
    cornerRadius: Int?,
    aspectRatioMode: ImageOptions.AspectRatioMode,
    transpose: ImageOptions.Transpose,
    offsetX: Int?,
    offsetY: Int?,
    gridRowCount: Int?,
    gridColumnCount: Int?,
    gridPicked: Int?,
    style: ImageOptions.Style?,
) {
    val builder = this.builder
    this.appendFopPrefix()
    builder.append("imageView/")
    builder.append(mode.value)
    // Offsets go out as a pair: if only one is set, the other is written as 0. Zero offsets are
    // left out.
    if ((offsetX != null && offsetX != 0) || (offsetY != null && offsetY != 0)) {
        builder.append("/x/")
        builder.append(offsetX ?: 0)
        builder.append("/y/")
        builder.append(offsetY ?: 0)
    }
    if (width != null) {
        builder.append("/w/")
        builder.append(width)
    }
    if (height != null) {
        builder.append("/h/")
        builder.append(height)
    }
    if (longEdge != null) {
        builder.append("/l/")
        builder.append(longEdge)
    }
    if (shortEdge != null) {
        builder.append("/s/")
        builder.append(shortEdge)
    }
    if (gaussianRadius != null && gaussianRadius != 0) {
        builder.append("/g/")
        builder.append(gaussianRadius)
    }
    if (format != null) {
        builder.append("/f/")
        builder.append(format.value)
    }
    if (jpegSubsampling != null) {
        builder.append("/ss/")
        builder.append(jpegSubsampling.value)
    }
    if (astcBlockSize != null) {
        builder.append("/bs/")
        builder.append(astcBlockSize.value)
    }
    if (firstFrameOnly) {
        builder.append("/ff/")
        builder.append("1")
    }
    if (quality != null) {
        builder.append("/q/")
        builder.append(quality)
    }
    if (lossyPngQuality != null) {
        builder.append("/p/")
        builder.append(lossyPngQuality)
    }
    if (cornerRadius != null && cornerRadius != 0) {
        builder.append("/c/")
        builder.append(cornerRadius)
    }
    if (aspectRatioMode != ImageOptions.AspectRatioMode.DEFAULT) {
        builder.append("/r/")
        builder.append(aspectRatioMode.value)
    }
    if (transpose != ImageOptions.Transpose.T_0) {
        builder.append("/t/")
        builder.append(transpose.value)
    }
    // The grid goes out only when all three values are set and rows and columns are non-zero;
    // gridPicked may be 0. Example: "/d/r3_c2_i1".
    if (gridRowCount != null && gridColumnCount != null && gridPicked != null &&
        gridRowCount != 0 && gridColumnCount != 0
    ) {
        builder.append("/d/r")
        builder.append(gridRowCount)
        builder.append("_c")
        builder.append(gridColumnCount)
        builder.append("_i")
        builder.append(gridPicked)
    }
    if (style != null) {
        builder.append("/v/").append(style.value)
    }
}

/**
 * Appends a `watermark` directive with the Base64-encoded overlay image to [ImageUrlScope.builder].
 */
fun ImageUrlScope.appendWatermark(
    gravity: ImageOptions.Gravity = ImageOptions.Gravity.NW,
    offsetX: Int = 0,
    offsetY: Int = 0,
    scaleFactor: Float? = null,
    opacityPercentage: Int = 100,
    overlayImageBuilder: () -> String,
) {
    // Both checks throw IllegalStateException before anything is appended, so a rejected call
    // leaves the URL unchanged.
    check(opacityPercentage in 1..100)
    check(scaleFactor == null || scaleFactor > 0f && scaleFactor <= 1f)
    val builder = this.builder
    this.appendFopPrefix()
    builder.append("watermark/1/image/")
    // URL_SAFE with NO_WRAP gives '-' and '_' and no line breaks, so the value stays within one
    // path segment. '=' padding is kept.
    builder.append(
        Base64.encode(
            overlayImageBuilder.invoke()
                .toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP
        ).decodeToString()
    )
    // Values equal to 100, SE and 10 are left out. The defaults NW and 0 differ from these, so
    // they are written out.
    if (opacityPercentage != 100) {
        builder.append("/dissolve/")
        builder.append(opacityPercentage)
    }
    if (gravity != ImageOptions.Gravity.SE) {
        builder.append("/gravity/")
        builder.append(gravity.value)
    }
    if (offsetX != 10) {
        builder.append("/dx/")
        builder.append(offsetX)
    }
    if (offsetY != 10) {
        builder.append("/dy/")
        builder.append(offsetY)
    }
    if (scaleFactor != null) {
        builder.append("/ws/")
        // After the check, only exactly 1f takes this branch. Example: 0.5f is written as
        // "0.5000".
        if (scaleFactor >= 1f) {
            builder.append("1")
        } else {
            builder.append(String.format(Locale.ROOT, "%.4f", scaleFactor))
        }
    }
}

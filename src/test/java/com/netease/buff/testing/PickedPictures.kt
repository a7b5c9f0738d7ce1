package com.netease.buff.testing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** A PNG file showing a QR code of [text], as a photo of one in the gallery. */
fun qrPicture(text: String): File {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
        image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
    }
    return File.createTempFile("picture", ".png").also { ImageIO.write(image, "png", it); it.deleteOnExit() }
}

/** Answers the gallery picker that [activity] opened with [picture], as the user picking it there. */
fun answerPicker(activity: Activity, picture: File) {
    val picker = shadowOf(activity).nextStartedActivityForResult
        ?: throw AssertionError("no picker was opened")
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
}

package app.report

import android.util.Log

import io.sentry.A_2
import io.sentry.b_2

import util.Logger

fun A_2.addAttachment(attachmentText: AttachmentSource) {
    // Null text or a throwing getText skips the attachment; an empty text still attaches zero
    // bytes. getFileName is not guarded.
    val bytes = try { attachmentText.getText()?.toByteArray(Charsets.UTF_8)} catch (e: Throwable) { null } ?: return
    val filename = attachmentText.getFileName()
    Logger.debug("addAttachmentText $filename")
    a(b_2(bytes, filename))
}
fun Throwable.getStackTraceString2(): String {
    return Log.getStackTraceString(this)
}

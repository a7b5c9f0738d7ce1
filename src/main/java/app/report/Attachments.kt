/*
 * Turns attachment sources into Sentry scope attachments and wraps Log's stack trace string.
 */
package app.report

import android.util.Log

import io.sentry.IScope
import io.sentry.Attachment

import util.Logger

fun IScope.addAttachment(attachmentText: AttachmentSource) {
    // A throwing or null getText skips the attachment silently.
    val bytes = try { attachmentText.getText()?.toByteArray(Charsets.UTF_8)} catch (e: Throwable) { null } ?: return
    val filename = attachmentText.getFileName()
    Logger.debug("addAttachmentText $filename")
    addAttachment(Attachment(bytes, filename))
}
fun Throwable.getStackTraceString2(): String {
    return Log.getStackTraceString(this)
}

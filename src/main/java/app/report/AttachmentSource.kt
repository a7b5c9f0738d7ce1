/*
 * Supplies the text and file name for one report attachment.
 */
package app.report

interface AttachmentSource {
    fun getText():String?
    fun getFileName():String
}

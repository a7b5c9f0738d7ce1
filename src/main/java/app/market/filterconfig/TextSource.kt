package app.market.filterconfig

/**
 * getText here never returns null, unlike AttachmentSource.
 */
interface TextSource {
    fun getText():String
}

package state

/**
 * Where the upload of one local picture stands: [progress] of [max] bytes sent, and the [url] it
 * is served at once [status] is [UploadStatus.SUCCESS].
 */
data class UploadState(
    val status: UploadStatus = UploadStatus.PENDING,
    val progress: Int = 0,
    val max: Int = 100,
    val url: String? = null
) {
    enum class UploadStatus {
        PENDING,
        PROCESSING,
        SUCCESS,
        ERROR
    }
}

package source

import request.ImageUploadGenTokenRequest.UploadTokenSource

/** Where a post is being written. */
object PublishSource {

    /** The editor's kind; [tokenSource] is the upload token its pictures are sent with. */
    enum class Type(val tokenSource: UploadTokenSource) {
        TOPIC(UploadTokenSource.FEEDBACK)
    }
}

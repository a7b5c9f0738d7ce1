package upload

import source.PublishSource

/** What local pictures are uploaded for. */
object LocalUpload {

    /** The kind of post a picture belongs to; [source] is the editor kind it is published from. */
    enum class LocalUploadTopicType(val source: PublishSource.Type) {
        TOPIC(PublishSource.Type.TOPIC)
    }
}

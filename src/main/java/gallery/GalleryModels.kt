package gallery

import java.io.Serializable

/**
 * A picture the image gallery shows. The gallery takes them as a list in its launch argument, so
 * they are [Serializable].
 */
sealed class GalleryModels : Serializable {

    /** A picture on the network (a post's picture, an emoji, an inspection shot) at [url]. */
    data class EmojiPreviewParams(val url: String) : GalleryModels()

    /** A picture on this device, as a file or content [url]. */
    data class UrlPreviewParams(val url: String) : GalleryModels()
}

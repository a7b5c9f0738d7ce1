package share

/** What a shared topic post is filed under: the post [postId]. */
data class PostShareSource(val postId: String)

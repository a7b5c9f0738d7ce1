package app.like

/** Told when an item's like state changes (see [LikeManager.registerListener]). */
interface LikeListener {
    fun onLikeChanged(type: LikeManager.LikeType, id: String, liked: Boolean, likeCount: Long, likedOld: Boolean?)
}

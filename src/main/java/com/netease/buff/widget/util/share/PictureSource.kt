package com.netease.buff.widget.util.share

/** The kind of content a shared or viewed picture comes from. */
enum class PictureSource {
    ITEM,
    USER_SHOW,
    TOPIC_POST,
    NEWS
}

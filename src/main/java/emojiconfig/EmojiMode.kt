package emojiconfig

/** Where emojis are picked; [value] is the API's mode, which decides the emojis offered. */
enum class EmojiMode(val value: String) {
    /** The comment and reply editor. */
    MODE_COMMENT("comment")
}

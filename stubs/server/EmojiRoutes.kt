/*
 * Stand-in for the app's API server: the emojis offered in the editors (`/api/emoji/list`, by
 * mode, e.g. "comment").
 */
package server

import java.util.WeakHashMap

/** The emojis of one server. */
class EmojiState {
    /** An emoji picture offered in the editors of [modes]. */
    class Emoji(val id: String, val name: String, val url: String, val modes: Set<String> = setOf("comment"), val isGif: Boolean = false)

    val emojis = mutableListOf<Emoji>()
}

private val emojiStates = WeakHashMap<ServerState, EmojiState>()

/** The emojis kept beside this server's state. */
val ServerState.emojis: EmojiState
    get() = synchronized(emojiStates) { emojiStates.getOrPut(this) { EmojiState() } }

/** Adds an emoji named [name] offered in the comment editor. */
fun ServerState.addEmoji(name: String): EmojiState.Emoji {
    val id = newId("E")
    return EmojiState.Emoji(id, name, "https://static.example/emoji/$id.png").also { emojis.emojis += it }
}

object EmojiRoutes {

    fun installEmojis(table: RouteTable) {
        table.get("/api/emoji/list") { call, state ->
            val mode = call.param("mode")
            val found = state.emojis.emojis.filter { mode == null || mode in it.modes }
            Answers.ok(Shapes.page(found, call.intParam("page_num", 1), call.intParam("page_size", 20)) {
                linkedMapOf("id" to it.id, "url" to it.url, "is_gif" to it.isGif, "is_sticker" to false, "name" to it.name)
            })
        }
    }
}

/*
 * Stand-in for the app's API server: the emojis offered in the editors (`/api/emoji/list`, by
 * mode, e.g. "comment", and by group) and their groups (`/api/emoji/category`: the groups that
 * hold emojis of a mode).
 */
package server

import java.util.WeakHashMap

/** The emojis of one server. */
class EmojiState {
    /** An emoji picture offered in the editors of [modes]; [blurred] shown blurred, [nsfw] not safe for work. */
    class Emoji(val id: String, val name: String, val url: String, val modes: Set<String> = setOf("comment"), val isGif: Boolean = false,
                val groupId: String = DEFAULT_GROUP, var blurred: Boolean = false, var nsfw: Boolean = false)

    val emojis = mutableListOf<Emoji>()

    /** The groups' tab icons by group id, in the order the groups were added. */
    val groups = linkedMapOf(DEFAULT_GROUP to "https://static.example/emoji/group/$DEFAULT_GROUP.png")

    companion object {
        const val DEFAULT_GROUP = "default"
    }
}

private val emojiStates = WeakHashMap<ServerState, EmojiState>()

/** The emojis kept beside this server's state. */
val ServerState.emojis: EmojiState
    get() = synchronized(emojiStates) { emojiStates.getOrPut(this) { EmojiState() } }

/** Adds an emoji named [name] offered in the comment editor, in the group [groupId]. */
fun ServerState.addEmoji(name: String, groupId: String = EmojiState.DEFAULT_GROUP): EmojiState.Emoji {
    val id = newId("E")
    emojis.groups.getOrPut(groupId) { "https://static.example/emoji/group/$groupId.png" }
    return EmojiState.Emoji(id, name, "https://static.example/emoji/$id.png", groupId = groupId).also { emojis.emojis += it }
}

object EmojiRoutes {

    fun installEmojis(table: RouteTable) {
        table.get("/api/emoji/list") { call, state ->
            val mode = call.param("mode")
            val group = call.param("sub_category_id")
            val found = state.emojis.emojis.filter { (mode == null || mode in it.modes) && (group == null || it.groupId == group) }
            Answers.ok(Shapes.page(found, call.intParam("page_num", 1), call.intParam("page_size", 20)) {
                linkedMapOf("id" to it.id, "url" to it.url, "is_gif" to it.isGif, "is_sticker" to false, "name" to it.name, "is_blurred" to it.blurred, "is_nsfw" to it.nsfw)
            })
        }
        table.get("/api/emoji/category") { call, state ->
            val mode = call.param("mode") ?: return@get Answers.invalidArgument("mode is required")
            val used = state.emojis.emojis.filter { mode in it.modes }.map { it.groupId }.toSet()
            Answers.ok(mapOf("items" to state.emojis.groups.filterKeys { it in used }.map { (id, icon) -> mapOf("id" to id, "icon_url" to icon) }))
        }
    }
}

/*
 * Stand-in for the app's API server: the backgrounds the inspection screenshots may be drawn on
 * (`/account/api/prefer/preview_screenshots/backgrounds`), with the goods picture the picker
 * previews them under.
 */
package server

import java.util.WeakHashMap

/** A background: the addresses of its image and its thumbnail. */
class InspectionBackground(val url: String, val thumbnailUrl: String)

private val backgroundsOfState = WeakHashMap<ServerState, MutableList<InspectionBackground>>()

/** The backgrounds offered, first to last (three plain ones to start with). */
val ServerState.inspectionBackgrounds: MutableList<InspectionBackground>
    get() = synchronized(backgroundsOfState) {
        backgroundsOfState.getOrPut(this) {
            listOf("plain", "dust", "night").mapTo(ArrayList()) { InspectionBackground("https://static.example/inspection/bg_$it.png", "https://static.example/inspection/bg_${it}_thumb.png") }
        }
    }

fun installInspectionBackgrounds(table: RouteTable) {
    table.get("/account/api/prefer/preview_screenshots/backgrounds") { _, state ->
        Answers.ok(linkedMapOf(
            "items" to state.inspectionBackgrounds.map { linkedMapOf("url" to it.url, "thumbnail_url" to it.thumbnailUrl) },
            "foregrounds" to state.goods.values.take(1).map { linkedMapOf("icon_url" to it.iconUrl) },
        ))
    }
}

/*
 * Stand-in for the app's API server: the "Me" tab's grid that the launch config carries
 * ("user_center_370" of `/account/api/app_launch_config`) and the banners over each game's market
 * home ("top_banners" of `/api/index/m`), kept beside the server's state.
 */
package server

import java.util.WeakHashMap

/** A group of the "Me" tab's grid: its title and its entries (an Entry type to the tile's title), in order. */
class UserCenterGroup(val name: String, val entries: List<Pair<String, String>>)

/** A banner over [game]'s market home: its picture and the page (an Entry type) that a tap opens. */
class HomeBanner(val id: String, val game: String, val image: String, val entryType: String)

private val userCenterTables = WeakHashMap<ServerState, MutableList<UserCenterGroup>>()
private val bannerTables = WeakHashMap<ServerState, MutableList<HomeBanner>>()

/**
 * The grid's groups: the user's trades, the messages, the browse history under the name of the group that the app puts
 * its CS2 inspection into (its `user_page_inspect`), and the services (the app adds its own customer service tile).
 */
val ServerState.userCenterGroups: MutableList<UserCenterGroup>
    get() = synchronized(userCenterTables) {
        userCenterTables.getOrPut(this) {
            mutableListOf(
                UserCenterGroup("My trades", listOf("my_purchases" to "Purchases", "sold_history" to "Sales",
                    "rent_in_history" to "Rented in", "rent_out_history" to "Rented out",
                    "buy_order" to "Buy orders", "bargains_mine" to "My bargains", "bookmarks" to "Bookmarks", "my_coupon" to "Coupons")),
                UserCenterGroup("Messages", listOf("system_message" to "System messages", "trade_message" to "Trade messages", "bargain_chat_list" to "Bargain chats")),
                UserCenterGroup("Inspect", listOf("browse_history" to "Browse history")),
                UserCenterGroup("Services", listOf("feedback" to "Feedback", "help" to "Help", "about" to "About")),
            )
        }
    }

/** The banners of the market homes: one for each seeded game. */
val ServerState.homeBanners: MutableList<HomeBanner>
    get() = synchronized(bannerTables) {
        bannerTables.getOrPut(this) {
            games.map { HomeBanner(newId("B"), it.name, "https://static.example/banner/${it.name}.png", "market_selling") }.toMutableList()
        }
    }

object StartConfig {

    /** The launch config's "user_center_370": the grid's groups with their entries. */
    fun userCenter(state: ServerState): Map<String, Any?> = mapOf("groups" to state.userCenterGroups.map { group ->
        linkedMapOf(
            "name" to group.name, "style" to "0",
            "entries" to group.entries.map { (type, title) ->
                linkedMapOf("type" to type, "icon" to "https://static.example/user_center/$type.png", "label" to title, "title" to title)
            },
        )
    })

    /** The "top_banners" of [game]'s market home. */
    fun topBanners(state: ServerState, game: String): List<Map<String, Any?>> = state.homeBanners.filter { it.game == game }.map {
        linkedMapOf("id" to it.id, "image" to it.image, "entry" to mapOf("type" to it.entryType, "game" to game))
    }
}

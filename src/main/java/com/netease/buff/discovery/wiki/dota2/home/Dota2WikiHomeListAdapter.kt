package com.netease.buff.discovery.wiki.dota2.home

/**
 * The side list of the Dota 2 wiki's home: one [Item] per entry.
 */
class Dota2WikiHomeListAdapter {

    /**
     * A side-list entry: its [name] and the [url] that keys its heroes in
     * [com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse.Dota2Wiki.heroes].
     */
    data class Item(val name: String, val url: String)
}

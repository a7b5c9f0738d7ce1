/*
 * Holds an optional tab, sub-tab and string map decoded from JSON by a Moshi-generated adapter.
 * isValid accepts every instance, including one with all three fields null. The nested enums pair
 * constants with their string values through ValueProvider, and isValid reads none of them.
 */
package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import sv.ValueProvider
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class DiscoveryParams(
    /** 目标分类 */
    @Json(name = "tab")
    val tab: String? = null,
    /** 子分类 */
    @Json(name = "sub_tab")
    val subTab: String? = null,
    @Json(name = "params")
    val params: Map<String, String>? = null
) : UniqueIdentifiable {

    /**
     * No field is checked, so any decoded instance is valid.
     */
    override fun isValid(): Boolean = true

    enum class ChannelType(override val value: String) : ValueProvider {
        NEWS("news"),
        WIKI("wiki"),
        /**
         * This value is "playershow", which differs from the constant's name.
         */
        USERSHOW("playershow"),
        MATCH("match"),
        COLUMN("column"),
        VIDEO("video"),
        TOPIC("topic");
    }

    enum class FeedType(override val value: String) : ValueProvider {
        FEATURED("featured"), SQUARE("square");
    }

    enum class EventFilter(override val value: String) : ValueProvider {
        TODAY("today"), UPCOMING("upcoming"), FINISHED("finished"), EVENT("event");
    }

    enum class ContentType(override val value: String) : ValueProvider {
        COLUMN_THEME("column_theme"), AUTHOR("author");
    }

    /**
     * The empty companion allows extension functions to be declared on DiscoveryParams.Companion.
     */
    companion object;
}

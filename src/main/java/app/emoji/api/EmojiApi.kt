package app.emoji.api

import com.netease.buff.core.ApiUrlBuilder

/** Addresses of the emoji API, built when called so they follow the current API host. */
object EmojiApi {

    fun categoryPath(): String = ApiUrlBuilder.buildUrl("/api/emoji/category")

    fun listPath(): String = ApiUrlBuilder.buildUrl("/api/emoji/list")
}

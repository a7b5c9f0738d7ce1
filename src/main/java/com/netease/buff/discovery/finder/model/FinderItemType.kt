package com.netease.buff.discovery.finder.model

/** The kinds of rows the discovery feed sends; [value] is the API's "type". */
enum class FinderItemType(val value: String) {
    ARTICLE("article"),
    SNIPPET("snippet"),
    AUTHOR("author"),
    CONTRACT("contract"),
    USER_SHOW("user_show");

    companion object {
        fun from(value: String?): FinderItemType? = values().firstOrNull { it.value == value }
    }
}

package com.netease.buff.widget.adapter.paging

/** Something that names the item it created or stands for by [uniqueId]. */
interface Identifiable {
    val uniqueId: String
}

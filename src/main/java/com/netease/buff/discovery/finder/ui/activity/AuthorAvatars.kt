package com.netease.buff.discovery.finder.ui.activity

import android.widget.ImageView
import dc.VipType
import extensions.loadAvatar

/** Shows the avatar at [url] as a circle; the membership [badge] shows in the name's colour only. */
internal fun ImageView.load(url: String?, @Suppress("UNUSED_PARAMETER") badge: VipType?) {
    loadAvatar(url)
}

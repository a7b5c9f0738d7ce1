package com.netease.buff.messenger.ui

import android.widget.ImageView
import com.netease.buff.messenger.network.model.SocialMessage
import extensions.loadAvatar

/** Shows the avatar at [url] as a circle; the [decoration]'s frame is not drawn here. */
internal fun ImageView.load(url: String?, @Suppress("UNUSED_PARAMETER") decoration: SocialMessage.Decoration?) {
    loadAvatar(url)
}

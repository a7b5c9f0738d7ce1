/*
 * Builds the choice for a custom sticker filter: value "custom_sticker", with the same localized
 * label as both its name and its picked name.
 */
package com.netease.buff.market.search.filter

import com.netease.buff.market.search.model.Choice
import appcontext.AppContextHolder as ContextUtils
import com.netease.buff.R

object CustomStickerChoice : () -> Choice {
    override fun invoke(): Choice {
        // The label is read again on each call, so it follows the current resources.
        val context = ContextUtils.get()
        val resources = context.resources
        return Choice(
            name = resources.getString(R.string.search_filter_sticker_custom),
            value = "custom_sticker",
            selectedName = resources.getString(R.string.search_filter_sticker_custom)
        )
    }
}

/*
 * Builds small rounded text badges that name a target type. createTargetTypeText maps the type
 * string to one of two label resources and passes the label to createText, which draws it on a
 * filled rounded rectangle tinted with the icon colour.
 */
package app.common.ui

import android.content.res.Resources
import app.drawable.RoundTextDrawable
import app.drawable2.ShapeDrawables
import app.listing.router.ListingTargetTypes
import app.resources.ColorRes
import app.resources.DimenRes
import resources.ResourceIds2
import util.ViewUtils.dp
import util.ViewUtils.getColor

object TargetTypeTextFactory {

    fun createTargetTypeText(res: Resources, targetType: String): RoundTextDrawable {
        // Topic posts, user shows and contracts share the post label; any other value, including
        // an unknown one, gets the default label.
        val text = if (targetType == ListingTargetTypes.TargetType.TOPIC_POST.value || targetType == ListingTargetTypes.TargetType.USERSHOW.value ||
                targetType == ListingTargetTypes.TargetType.CONTRACT.value) {
            res.getString(ResourceIds2.targetTypePostLabel)
        } else {
            res.getString(ResourceIds2.targetTypeDefaultLabel)
        }
        return createText(res, text, getColor(res, ColorRes.textPrimary))
    }

    /**
     * The background size comes from the icon size dimension, so every badge made here has the
     * same background.
     */
    fun createText(res: Resources, text: String, textColor: Int): RoundTextDrawable {
        return RoundTextDrawable(ShapeDrawables.createFilledRoundRect(getColor(res, ColorRes.iconTint), res.getDimension(DimenRes.iconSize)),
                text, textColor, dp(res, 10), dp(res, 4), dp(res, 3))
    }

}

/*
 * Shows a membership badge image for a `VipType`, or no image when the type is null. The badge
 * style is read once from the XML attributes at construction and cannot change later. The initial
 * `vipType` also comes from XML. Each assignment to `vipType` reloads the image through
 * `updateImage`.
 */
package com.netease.buff.userCenter.account.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import dc.VipType
import dc.badgeRes
import dc.borderedBadgeRes
import res.StyleableRes
import sv.ValueProvider

class UserBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    enum class BadgeStyle(override val value: String) : ValueProvider {
        RAW("0"), BORDERED("1");
    }

    private val badgeStyle: BadgeStyle

    var vipType: VipType? = null
        set(value) {
            field = value
            updateImage()
        }

    init {
        val ta = context.theme.obtainStyledAttributes(attrs, StyleableRes.userBadgeView, defStyleAttr, 0)

        try {
            // The integer attribute is turned into a string to match the enum's string values. Any
            // value other than 0 or 1 finds no entry, so `!!` throws.
            val style = ta.getInteger(StyleableRes.userBadgeViewStyle, 0).toString()
            badgeStyle = BadgeStyle.values().firstOrNull { it.value == style }!!

            // Assigning `vipType` runs its setter, which calls `updateImage`, so `badgeStyle` must
            // already be set by this point.
            vipType = when (val type = ta.getInteger(StyleableRes.userBadgeViewVipType, 0)) {
                0 -> null
                1 -> VipType.PLUS
                else -> throw IllegalArgumentException("Unknown badge type: $type")
            }
        } finally {
            ta.recycle()
        }
        scaleType = ImageView.ScaleType.FIT_XY
        updateImage()
    }

    fun updateImage() {
        val badgeRes = vipType?.let {
            when (badgeStyle) {
                UserBadgeView.BadgeStyle.RAW -> it.badgeRes()
                UserBadgeView.BadgeStyle.BORDERED -> it.borderedBadgeRes()
            }
        }
        // A null type clears any previously shown drawable rather than leaving the old badge in
        // place.
        if (badgeRes == null) {
            setImageDrawable(null)
            return
        }
        setImageResource(badgeRes)
    }
}

/*
 * Turns a coupon's dispense source into a styled tag and appends it to a SpannableStringBuilder.
 * appendTo reads resources from the app context, derives a scale from the tag text size, matches
 * the numeric id against SourceType and hands off to appendPlus, appendReduction or appendDefault.
 * Each of these builds a background, either one flat shape or a LayerDrawable whose layers get
 * their alpha from createShape and createDrawable. It then appends a single space that carries a
 * CouponSpan, which draws the name as text. A null or blank name appends nothing.
 */
package com.netease.buff.userCenter.model

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.SpannableStringBuilder
import android.view.Gravity
import bw.CouponSpan
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable
import appcontext.AppContextHolder
import features.FeatureSwitchStore as FeatureSwitch
import rv.ShapeFactory
import sb.BoolRes
import app.resources.ColorRes
import app.resources.DimenRes
import res.DrawableRes
import androidx.core.content.res.ResourcesCompat
import util.SpannableExtensions
import extensions.color
import extensions.dp
import sv.dpFloat

@JsonClass(generateAdapter = true)
class BenefitCouponDispenseSource(
        @Json(name = "name") val name: String? = "",
        @Json(name = "value") val id: Int) {

    /**
     * POINTS has no branch of its own, so it is styled by appendDefault, the same as any unlisted
     * id.
     */
    enum class SourceType(override val id: Int): Identifiable<Int> {
        PLUS(4),
        POINTS(1),
        REDUCTION(100)
    }

    /**
     * For REDUCTION, an invalid coupon appends nothing at all; the other styles switch to a flat
     * background and a muted text colour instead.
     */
    fun appendTo(builder: SpannableStringBuilder, isInvalid: Boolean) {
        // Returning here means the later name ?: " " fallbacks only matter when the append methods
        // are called directly.
        if (name.isNullOrBlank()) return
        val resources = AppContextHolder.getContext().resources

        val dimensionPixelSize = resources.getDimensionPixelSize(DimenRes.couponTagTextSize)
        // Worked example: a 32 px tag text size gives a scale of 0.6.
        val scale  = dimensionPixelSize * 0.01875f
        val isLight = resources.getBoolean(BoolRes.lightTheme)
        // firstOrNull yields null for an id with no match, and null also falls into the else
        // branch.
        when(SourceType.values().firstOrNull { it.id == id }) {
            SourceType.PLUS -> appendPlus(builder, isInvalid, resources, dimensionPixelSize, scale)
            SourceType.REDUCTION -> if (!isInvalid) appendReduction(builder, resources, scale)
            else -> appendDefault(builder, isInvalid, isLight, resources, scale)
        }
    }

    fun appendDefault(
            builder: SpannableStringBuilder,
            isInvalid: Boolean,
            isLight: Boolean,
            resources: Resources,
            scale: Float
    ) {
        val color = resources.color(ColorRes.couponTagDefault)
        // The valid layer alphas depend on theme: light uses 0.2 and 0.2 (51 and 51 of 255), dark
        // uses 0.06 and 0.1 (15 and 25).
        val drawable = if (isInvalid) {
            ShapeFactory.shape(0x14000000)
        } else {
            LayerDrawable(arrayOf(
                    createShape(color, if (isLight) 0.2f else 0.06f),
                    createDrawable(color, if (isLight) .2f else .1f)
            ))
        }

        val text = name ?: " "
        val textColor = if (isInvalid) resources.color(ColorRes.couponTagDefaultInvalidText) else color
        // Fixed sizes: 12dp padding, a 9.5dp square icon area and a 4dp icon gap.
        val padding = resources.dp(12)
        val iconWidth = resources.dpFloat(9.5f).toInt()
        val iconHeight = resources.dpFloat(9.5f).toInt()
        val iconPadding = resources.dp(4)
        SpannableExtensions.appendSpans(builder, " ", CouponSpan(drawable, text, textColor, padding, iconPadding = iconPadding, iconWidth = iconWidth, iconHeight = iconHeight, scale = scale))
    }

    fun appendReduction(
            builder: SpannableStringBuilder,
            resources: Resources,
            scale: Float
    ) {
        // Reduction tags ignore theme and validity and always use alphas 0.06 and 0.2 (15 and 51).
        val reductionColor = resources.color(ColorRes.couponTagReduction)
        val drawableReduction = LayerDrawable(arrayOf(
                createShape(reductionColor, 0.06f),
                createDrawable(reductionColor, .2f)
        ))
        val text = name ?: " "
        val textColor = reductionColor
        val padding = resources.dp(12)
        val iconWidth = resources.dpFloat(9.5f).toInt()
        val iconHeight = resources.dpFloat(9.5f).toInt()
        val iconPadding = resources.dp(4)
        SpannableExtensions.appendSpans(builder, " ", CouponSpan(drawableReduction, text, textColor, padding, iconPadding = iconPadding, iconWidth = iconWidth, iconHeight = iconHeight, scale = scale))
    }

    fun appendPlus(
            builder: SpannableStringBuilder,
            isInvalid: Boolean,
            resources: Resources,
            dimensionPixelSize: Int,
            scale: Float
    ) {
        val drawable: Drawable
        val plusColor = resources.color(ColorRes.couponTagPlus)
        // Despite its name, height feeds iconWidth below; with the switch on it widens to 26dp to
        // fit the plus icon layer.
        var height = 9.5f
        if (FeatureSwitch.isEnabled()) {
            height = 26f
            val layers = if (isInvalid) {
                // The !! throws if the icon drawable cannot be loaded.
                arrayOf(ShapeFactory.shape(0x14000000), ResourcesCompat.getDrawable(resources, DrawableRes.couponTagPlusIcon, null)!!)
            } else {
                arrayOf(
                        createShape(plusColor, .2f),
                        ResourcesCompat.getDrawable(resources, DrawableRes.couponTagPlusIcon, null)!!,
                        createDrawable(plusColor, .2f)
                )
            }
            val layerDrawable = LayerDrawable(layers)
            // layer 1 is the plus icon
            layerDrawable.run {
                setLayerGravity(1, Gravity.CENTER_VERTICAL)
                setLayerWidth(1, resources.dp(15))
                setLayerHeight(1, resources.dpFloat(11.5f).toInt())
                setLayerInsetLeft(1, resources.dp(8))
            }
            drawable = layerDrawable
        } else {
            drawable = if (isInvalid) {
                ShapeFactory.shape(0x14000000)
            } else {
                LayerDrawable(arrayOf(createShape(plusColor, 0.2f), createDrawable(plusColor, .2f)))
            }
        }
        val text = name ?: " "
        val textColor = if (isInvalid) resources.color(ColorRes.couponTagPlusInvalidText) else plusColor
        // Unlike the other styles' fixed 12dp, padding here equals the tag text size in pixels.
        val padding = dimensionPixelSize
        val iconWidth = resources.dpFloat(height).toInt()
        val iconHeight = resources.dpFloat(9.5f).toInt()
        val iconPadding = resources.dp(4)

        SpannableExtensions.appendSpans(builder, " ", CouponSpan(drawable, text, textColor, padding, iconPadding = iconPadding, iconWidth = iconWidth, iconHeight = iconHeight, scale = scale))
    }

    /**
     * Converts an alpha fraction to 0–255 by truncating, so 0.06 gives 15.
     */
    fun createShape(color: Int, alpha: Float) = ShapeFactory.shape(color).also { it.alpha = (255 * alpha).toInt() }

    /**
     * Applies the same alpha conversion to the overlay layer built by ShapeFactory.drawable.
     */
    fun createDrawable(color: Int, alpha: Float) = ShapeFactory.drawable(color).also { it.alpha = (255 * alpha).toInt() }

    companion object
}

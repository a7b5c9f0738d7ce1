/*
 * Draws a goods card as a ViewGroup. The card has an icon area two thirds of its width tall, then
 * an optional name line and an optional price line. Apart from the icon ImageView and the inflated
 * fold or remark chip, draw() paints every part straight onto the canvas. The head line, the name
 * line, the wear block and the gem icons are first rendered into offscreen bitmaps on background
 * tasks. Each of those renders holds its own lock and checks a token, the current texts or the
 * asset id, so a newer bind wins; it then sets a ready flag and invalidates on the main thread.
 * Values sized by expectedWidth are registered through resettable(), so updateExpectedWidth can
 * drop them all at once. Setters skip invalidate() while duringUpdate is true.
 */
package com.netease.buff.market.view.goodsList

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.withClip
import androidx.core.graphics.withScale
import androidx.core.graphics.withTranslation
import com.netease.buff.market.model.AssetExtraGem
import com.netease.buff.market.model.AssetExtraKeyChain
import com.netease.buff.market.model.AssetExtraSticker
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.core.PersistentConfig
import com.netease.buff.databinding.AssetViewFoldBinding
import com.netease.buff.databinding.AssetViewRemarkBinding
import drawables.NameTagDrawable
import drawables.RoundRectDrawables
import extensions.ceilInt
import util.colorOf
import extensions.dimen
import extensions.dp
import extensions.dpF
import extensions.dpRounded
import extensions.drawable
import extensions.drawableOrNull
import extensions.floorInt
import extensions.getColorCompat
import extensions.getDrawableCompat
import extensions.hide
import extensions.launchInBackground
import extensions.launchOnMain
import util.layoutInflater
import extensions.loadBitmap
import extensions.loadImage
import extensions.paint
import extensions.roundInt
import extensions.runOnMain
import extensions.setBackgroundCompat
import util.setClickAction
import extensions.setDrawables
import extensions.setTintCompat
import extensions.show
import extensions.string
import extensions.unsyncLazy
import helpers.GameIcons
import helpers.GridLayouts
import helpers.ResettableValue
import helpers.TextMetrics
import app.like.TagDisplayConfig as LocaleManager
import platform.isAtLeastQ
import display.screenWidth
import platform.withAlpha
import renderers.AuctionEndTimeRenderer
import renderers.BidCountStateRenderer
import renderers.KeyChainIconsRenderer
import renderers.WeaponCaseReviewStateRenderer
import com.netease.buff.R
import review.ReviewStatePromptType
import settings.Settings
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * initExpectedWidth sizes every offscreen bitmap and gradient until updateExpectedWidth changes
 * it. includingNameLine and includingPriceLine decide whether those lines add to the height below
 * the icon area and whether draw() paints them. initTagFontSize sets the text size of both
 * tagPaint and cornerTagPaint. initHeaderColorBarWidth is in dp and is rounded to whole pixels.
 */
class AssetView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    initExpectedWidth: Int,
    private val includingNameLine: Boolean = true,
    private val includingPriceLine: Boolean = true,
    private val initTagFontSize: Float = 9.0f,
    initHeaderColorBarWidth: Float = 4.0f,
    private val priceTextColorRes: Int = R.color.text_main
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Builds the view with defStyleAttr 0 and every other optional argument at its default.
     */
    constructor(context: Context, attrs: AttributeSet?, initExpectedWidth: Int) :
        this(context, attrs, 0, initExpectedWidth)

    /**
     * Without this, the platform's force-dark pass could recolor the fixed colors this view paints
     * itself.
     */
    init {
        if (isAtLeastQ()) {
            isForceDarkAllowed = false
        }
    }

    /**
     * Holds each resettable value with its autoRecreate flag. It must be declared before any
     * property that calls resettable(), because those initializers add to this list while the
     * class is still being constructed. Every registration in this class passes false, so after a
     * width change each value is rebuilt lazily on its next get().
     */
    private val resettables = ArrayList<Pair<ResettableValue<*>, Boolean>>()

    /**
     * While true, property setters and the chips' setText skip invalidate() and requestLayout(). A
     * caller can then set many fields in a row and trigger one redraw itself at the end.
     */
    var duringUpdate: Boolean = false

    /**
     * The pixel width that the name, head-line and wear bitmaps, the gradients and the gem sizes
     * are built for. Only updateExpectedWidth changes it, and it ignores zero or negative widths.
     */
    var expectedWidth: Int = initExpectedWidth
        private set

    /**
     * A float copy of expectedWidth that is reset together with it. The sticker, rainbow and gem
     * drawing code uses it as the bitmap width.
     */
    private val widthValue: ResettableValue<Float> = resettable(false) { expectedWidth.toFloat() }

    /**
     * Serializes background name renders, because every render erases and redraws the single
     * shared nameBitmap.
     */
    private val nameLock = Any()

    /**
     * Each of the three name inputs starts a fresh background render that uses the other two
     * current values. updateName drops a render whose captured values no longer match the fields.
     */
    var nameText: String = ""
        set(value) {
            field = value
            updateName(value, nameColor, nameTagText)
        }

    var nameTagText: String = ""
        set(value) {
            field = value
            updateName(nameText, nameColor, value)
        }

    /**
     * Width of the stretch at the right end of the name line where the text fades to transparent.
     */
    private val nameFadeWidth = resources.dp(16)

    /**
     * The name paint's gradient shader has the color baked in, so the paint is reset here and
     * rebuilt with the new color on its next get().
     */
    var nameColor: Int = colorOf(R.color.name_text)
        set(value) {
            field = value
            namePaint.reset()
            updateName(nameText, value, nameTagText)
        }

    /**
     * The pill drawn at the left of the name bitmap whenever nameTagText is not blank. The name
     * text then starts right after it.
     */
    private val nameTagDrawable: NameTagDrawable by lazy {
        NameTagDrawable(
            textSize = resources.dp(10),
            backgroundColor = resources.getColorCompat(R.color.accent),
            textColor = resources.getColorCompat(R.color.text_main),
            style = Paint.Style.FILL,
            paddingHorizontal = resources.dp(3),
            paddingVertical = resources.dpRounded(2.5f),
            cornerRadius = resources.dpF(2.0f),
            antiAlias = true
        )
    }

    /**
     * The shader runs from the name color at x 0, keeps that color up to expectedWidth minus
     * nameFadeWidth, then fades to transparent at the right edge. Long names therefore fade out
     * instead of being cut off. For example, with a width of 320 px and a fade of 48 px, the
     * middle stop sits at 272 / 320 = 0.85.
     */
    private val namePaint: ResettableValue<Paint> = resettable(false) {
        val paint = paint(nameColor)
        paint.flags = Paint.ANTI_ALIAS_FLAG
        paint.textSize = resources.dp(12).toFloat()
        val width = expectedWidth.toFloat()
        val colors = intArrayOf(paint.color, paint.color, 0)
        val positions = floatArrayOf(0.0f, (expectedWidth - nameFadeWidth) / widthValue.get(), 1.0f)
        paint.shader = LinearGradient(0.0f, 0.0f, width, 0.0f, colors, positions, Shader.TileMode.CLAMP)
        paint
    }

    /**
     * Reset along with namePaint. It gives the name bitmap height, the baseline, and the name
     * line's share of extraLinesHeight.
     */
    private val nameFontMetrics: ResettableValue<Paint.FontMetrics> = resettable(false) { namePaint.get().fontMetrics }

    /**
     * One bitmap serves every name render. updateName erases it under nameLock before drawing.
     */
    private val nameBitmap: ResettableValue<Bitmap> = resettable(false) {
        val metrics = nameFontMetrics.get()
        // The height spans the full font box, with top rounded down and bottom rounded up, so no
        // glyph is clipped. The text is drawn at baseline -top. A font without metrics still gets
        // a bitmap one pixel high, as a bitmap can't be empty.
        Bitmap.createBitmap(expectedWidth, (metrics.bottom.ceilInt() - metrics.top.floorInt()).coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    }

    /**
     * Reset together with nameBitmap, so after a width change the canvas is rebuilt on the new
     * bitmap and not on the dropped one.
     */
    private val nameCanvas: ResettableValue<Canvas> = resettable(false) { Canvas(nameBitmap.get()) }

    /**
     * Set to false as soon as updateName starts and to true once the background render finishes.
     * draw() skips the name bitmap while a render is still pending.
     */
    private var nameReady = false

    /**
     * The cached text bounds are dropped only when the text really changes. draw() uses those
     * bounds to place the price suffix right after the price.
     */
    var priceText: String = ""
        set(value) {
            val old = field
            field = value
            if (old != value) {
                priceTextBounds.invalidate()
            }
            launchInBackground {
                pricePaint.measureText(value)
                pricePaint.measureText(value)
            }
            if (!duringUpdate) {
                invalidate()
            }
        }

    /**
     * Writes straight into pricePaint, which draw() uses as it is. No new paint is needed.
     */
    var priceTextColor: Int = colorOf(priceTextColorRes)
        set(value) {
            pricePaint.color = value
            field = value
            if (!duringUpdate) {
                invalidate()
            }
        }

    private val priceTextBounds = PriceTextBounds()

    /**
     * The text size is fixed at 13 dp and never changes. That keeps the priceFontMetrics snapshot
     * below valid for the life of the view.
     */
    private val pricePaint: Paint = paint(priceTextColor).apply {
        flags = Paint.ANTI_ALIAS_FLAG
        textSize = resources.dp(13).toFloat()
    }

    /**
     * Gate for drawing priceSuffixText after the price. Changing it does not invalidate, so the
     * next redraw picks it up.
     */
    var priceSuffixEnabled: Boolean = false

    /**
     * Created on first access, which happens through the priceSuffixText getter or setter, or in
     * draw() when the suffix is enabled.
     */
    private val priceSuffixSpecs: PriceSuffixSpecs by lazy {
        val paint = paint(resources.getColorCompat(R.color.text_secondary))
        paint.textSize = resources.dp(10).toFloat()
        paint.flags = Paint.ANTI_ALIAS_FLAG
        PriceSuffixSpecs(paint, resources.dpRounded(3.0f))
    }

    /**
     * Specs for the price-drop badge: a 9 dp text paint, a 2 dp left margin and horizontal
     * padding, no vertical padding, a 2 dp corner radius, and a 5 dp by 7 dp drop icon. The same
     * paint draws both the badge background and its text, with its color switched between them.
     */
    private val priceDropSpecs: PriceDropSpecs by lazy {
        val paint = paint(priceTextColor)
        paint.flags = Paint.ANTI_ALIAS_FLAG
        paint.textSize = resources.dp(9).toFloat()
        val fontMetrics = paint.fontMetrics
        // Background keeps the accent's RGB with a fixed low alpha
        val bgColor = 0x12000000 or (colorOf(R.color.price_drop_bg) and 0xffffff)
        val fgColor = colorOf(R.color.price_drop_fg)
        PriceDropSpecs(
            paint,
            fontMetrics,
            bgColor,
            fgColor,
            resources.dp(2),
            resources.dp(2),
            0,
            resources.dpF(2.0f),
            resources.getDrawableCompat(R.drawable.ic_price_drop),
            resources.dp(5),
            resources.dp(7)
        )
    }

    /**
     * An empty string hides the price-drop badge; drawPriceDrop draws nothing then.
     */
    var priceDropText: String = ""
        set(value) {
            field = value
            if (value.isNotEmpty()) {
                launchInBackground {
                    priceDropSpecs.paint.measureText(value)
                }
            }
            if (!duringUpdate) {
                invalidate()
            }
        }

    /**
     * When true, the badge shows its icon before the text. The text then moves right by the icon
     * width plus the horizontal padding, and the badge grows by the same amount.
     */
    var showPriceDropDrawableLeft: Boolean = true
        set(value) {
            field = value
            if (!duringUpdate) {
                invalidate()
            }
        }

    /**
     * Captured once, which is valid because pricePaint's text size never changes. It sets the
     * price baseline, the price line height and the vertical centering of the fold and remark
     * chips.
     */
    private val priceFontMetrics: Paint.FontMetrics = pricePaint.fontMetrics

    /**
     * Creating RemarkInfo does not inflate anything yet. Its binding inflates the remark layout
     * into this view the first time setText runs, which the remarkText setter always triggers,
     * even for null.
     */
    private val remarkInfo: RemarkInfo by lazy { RemarkInfo(this, layoutInflater(), resources) }

    /**
     * The chip is updated before the field is stored. Its requestLayout only schedules a later
     * pass, so onMeasure and onLayout read the new remarkText.
     */
    var remarkText: String? = null
        set(value) {
            remarkInfo.update(value)
            field = value
        }

    /**
     * A non-blank fold text shrinks the icon by foldInfo.extraHeight, makes loadIcon ask for a
     * scaled target height, and wins over the remark chip in measure and layout.
     */
    var foldText: String? = null
        set(value) {
            foldInfo.update(value)
            field = value
        }

    private val foldInfo: FoldInfo by lazy { FoldInfo(this, layoutInflater(), resources) }

    /**
     * Gap above the name line and below the price line. The price line also counts it above the
     * price, so it gets two of them.
     */
    private val linePadding = resources.dp(4)

    val iconView: ImageView = ImageView(context)

    /**
     * Height added below the icon area. Each line's share is truncated on its own. For example, a
     * name box of 16.4 px plus 4 gives 20, and a price box of 17.8 px plus 8 gives 25, for 45 in
     * all. getExpectedHeight repeats this sum with the same 12 dp and 13 dp sizes and 4 dp
     * padding, so the two must change together.
     */
    private val extraLinesHeight: ResettableValue<Int> = resettable(false) {
        val nameLineHeight = if (includingNameLine) {
            val metrics = nameFontMetrics.get()
            metrics.bottom - metrics.top + linePadding
        } else {
            0f
        }
        val priceLineHeight = if (includingPriceLine) {
            val metrics = priceFontMetrics
            metrics.bottom - metrics.top + linePadding * 2
        } else {
            0f
        }
        nameLineHeight.toInt() + priceLineHeight.toInt()
    }

    /**
     * Plain paints. stickerPaint's alpha is set per sticker in updateWearBlock.
     */
    private val bitmapPaint: Paint = paint(-1)
    private val stickerPaint: Paint = paint(-1)

    /**
     * This block runs after iconView is created above. ViewGroups skip their own drawing unless
     * setWillNotDraw(false) is called, and every overlay here is painted in draw().
     */
    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundCompat(drawableOrNull(R.drawable.asset_view_background))
        iconView.setBackgroundCompat(drawableOrNull(R.drawable.asset_icon_background))
        setWillNotDraw(false)
        iconView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(iconView)
    }

    /**
     * Shared by the head-line tags and the end tag. Its color is rewritten for each tag during the
     * background head-line render.
     */
    private val tagPaint: Paint = paint(0).apply {
        textSize = resources.dpF(initTagFontSize)
        flags = Paint.ANTI_ALIAS_FLAG
    }
    private val tagFontMetrics: Paint.FontMetrics = tagPaint.fontMetrics
    /**
     * The font box height rounded outward to whole pixels. One tag row, and so the head-line
     * bitmap, is this height plus twice tagPaddingV.
     */
    private val tagTextHeight = tagFontMetrics.bottom.ceilInt() - tagFontMetrics.top.floorInt()
    private val tagPaddingH = resources.dp(3)
    private val tagPaddingV = resources.dp(2)
    private val tagSpacing = resources.dp(2)
    private val tagBgPaint: Paint = paint(colorOf(R.color.tag_background))
    private val tagColorPaint: Paint = paint(colorOf(R.color.tag_background))
    private val textBounds = Rect()

    private val cdMarginLeft = resources.dp(2)
    private val cdBgPaint: Paint = paint(-2130706433).apply { flags = Paint.ANTI_ALIAS_FLAG }
    private val cdBgRect = RectF()
    private val cdPaint: Paint = paint(-10921639).apply {
        flags = Paint.ANTI_ALIAS_FLAG
        textSize = resources.dp(8).toFloat()
    }
    private val cdPaddingLeft = resources.dp(4)
    private val cdTextGap = resources.dp(1)
    private val cdPaddingV = resources.dp(1)
    private val cdFontMetrics: Paint.FontMetrics = cdPaint.fontMetrics
    private val cdTextHeight = cdFontMetrics.bottom.ceilInt() - cdFontMetrics.top.floorInt()
    /**
     * Centers the badge vertically in the tag row. For example, with a tag text height of 30, a
     * badge text height of 27, cdPaddingV 3 and tagPaddingV 6, the top is (30 − 27) / 2 − 3 + 6 =
     * 4. With a badge height of 33, that leaves 5 px below it in the 42 px row.
     */
    private val cdTop = (tagTextHeight - cdTextHeight) / 2 - cdPaddingV + tagPaddingV
    private val cdTextBounds = Rect()
    private val cdHeight = cdTextHeight + cdPaddingV + cdPaddingV
    /**
     * The right margin equals the top offset, so the badge sits the same distance from the top
     * edge and the right edge.
     */
    private val cdMarginRight = cdTop

    /**
     * Can be replaced by the caller. Its bounds are set on every head-line draw, so any drawable
     * works here.
     */
    var cdClockDrawable: Drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_cd_clock, null)!!
        set(value) {
            field = value
            if (!duringUpdate) {
                invalidate()
            }
        }

    private val cdClockPadding = resources.dp(1)
    /**
     * A square fitted inside the badge height, with cdClockPadding above and below.
     */
    private val cdClockSize = cdHeight - cdClockPadding - cdClockPadding

    /**
     * headLineLock serializes background renders into the shared head-line bitmap. headLineToken
     * is taken from elapsedRealtimeNanos on each headLine call. A render goes ahead only while its
     * token is still the latest one, and headLineReady is set only if the token still matches once
     * back on the main thread.
     */
    private val headLineLock = Any()
    private var headLineReady = false
    private var headLineToken = 0L
    private val colorBarWidth = resources.dpRounded(initHeaderColorBarWidth)

    /**
     * Exactly one tag row tall. A head line that is too wide is scaled into this height, never
     * given more.
     */
    private val headLineBitmap: ResettableValue<Bitmap> = resettable(false) {
        Bitmap.createBitmap(expectedWidth, tagTextHeight + tagPaddingV * 2, Bitmap.Config.ARGB_8888)
    }

    private val headLineCanvas: ResettableValue<Canvas> = resettable(false) { Canvas(headLineBitmap.get()) }

    /**
     * Null until the first headLine call. It is 0 while a render is pending, then the full or
     * scaled bitmap height. draw() places the corner tag just below it.
     */
    private var headLineHeight: Int? = null

    /** The tag drawn at the end of the head line (a stack's "×3"), as the last [headLine] was given it; null for none. */
    var headLineEndTag: String? = null
        private set

    private val evdeNiaReviewStateRenderer: WeaponCaseReviewStateRenderer by lazy {
        WeaponCaseReviewStateRenderer(this)
    }

    private val ribbonSpecs: RibbonSpecs by lazy { RibbonSpecs(resources) }

    private var ribbonText: String? = null

    /**
     * The corner tag has its own paint, so the color changes in draw() never touch tagPaint, which
     * the background head-line render recolors per tag.
     */
    private val cornerTagPaint: Paint = paint(0).apply {
        flags = Paint.ANTI_ALIAS_FLAG
        textSize = resources.dpF(initTagFontSize)
    }
    private var cornerTagFgColor = 0
    private var cornerTagBgColor = 0
    private var cornerTag: String? = null

    private val textColorOnAccent: Int by unsyncLazy { colorOf(R.color.text_on_accent) }

    /**
     * allPatches is true when every sticker has the type "patch". The wear block then gets a
     * transparent background, and patches without a wear percentage are nudged by patchOffsetX and
     * patchOffsetY.
     */
    private var hasStickers = false
    private var allPatches = false
    private val wearBlockHeight = dimen(R.dimen.wear_block_height)
    private val stickerIconSize = dimen(R.dimen.sticker_icon_size)
    private val stickerIconSpacing = dimen(R.dimen.sticker_icon_spacing)
    private val patchOffsetY: Float = resources.dp(3).toFloat()
    private val patchOffsetX: Float = resources.dp(2).toFloat()

    /**
     * Setting an equal value returns early. A new drawable gets its bounds here as a stateIconSize
     * square at the origin, and draw() translates the canvas to place it.
     */
    var stateIcon: AssetStateIcon? = null
        set(value) {
            if (field == value) {
                return
            }
            field = value
            value?.drawable?.setBounds(0, 0, stateIconSize, stateIconSize)
            if (!duringUpdate) {
                invalidate()
            }
        }

    /**
     * The bounds are set once at creation. draw() translates the canvas before drawing it.
     */
    val rentInIcon: Drawable by lazy {
        val drawable = drawable(R.drawable.ic_rent_in)
        drawable.setBounds(0, 0, stateIconSize, stateIconSize)
        drawable
    }

    var showRentInIcon: Boolean = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            if (!duringUpdate) {
                invalidate()
            }
        }

    private val stateTextPaint: Paint = paint(-12698050).apply {
        flags = Paint.ANTI_ALIAS_FLAG
        textSize = resources.dp(9).toFloat()
    }
    private val stateFontMetrics: Paint.FontMetrics = stateTextPaint.fontMetrics
    private val stateTextHeight = stateFontMetrics.bottom.ceilInt() - stateFontMetrics.top.floorInt()
    private val stateBgPaint: Paint = paint(Int.MAX_VALUE).apply { flags = Paint.ANTI_ALIAS_FLAG }
    private val stateBgRect = RectF()
    private val statePaddingV = resources.dp(1)
    private val statePaddingH = resources.dp(6)

    /**
     * Null or empty hides the state pill. Otherwise draw() places it at the bottom right, to the
     * left of the bottom icons.
     */
    var stateText: String? = null
        set(value) {
            field = value
            if (value != null) {
                launchInBackground {
                    stateTextPaint.measureText(value)
                }
            }
            if (!duringUpdate) {
                invalidate()
            }
        }

    /**
     * Background, text and icon all use alpha 191 on their colors. The drawable is mutated, so
     * tinting it does not change other users of the same resource.
     */
    private val stickerPremiumInfo: StickerPremiumInfo by lazy {
        val res = resources
        val bgPaint = paint(withAlpha(191, colorOf(R.color.sticker_premium_bg)))
        val textPaint = paint(withAlpha(191, colorOf(R.color.highlight)))
        textPaint.textSize = resources.dp(8).toFloat()
        textPaint.flags = Paint.ANTI_ALIAS_FLAG
        val drawable = drawable(R.drawable.ic_sticker_premium).mutate()
        drawable.setTint(withAlpha(191, colorOf(R.color.highlight)))
        StickerPremiumInfo(
            res,
            stickerPremiumBgPaint = bgPaint,
            stickerPremiumTextPaint = textPaint,
            stickerDrawable = drawable
        )
    }

    private val bidCountStateRenderer: BidCountStateRenderer by lazy { BidCountStateRenderer(resources) }

    private val auctionEndTimeRenderer: AuctionEndTimeRenderer by lazy { AuctionEndTimeRenderer(resources) }

    var stickerPremiumText: String? = null
        set(value) {
            field = value
            if (value != null) {
                launchInBackground {
                    stateTextPaint.measureText(value)
                }
            }
            if (!duringUpdate) {
                invalidate()
            }
        }

    /**
     * A bitmap shader over the shared 100 × 1 rainbow bitmap, repeating horizontally.
     * updateWearBlock scales the canvas so that this single row fills the whole rainbow band.
     */
    private val rainbowPaint: Paint = Paint(0).apply {
        shader = BitmapShader(rainbowBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP)
    }
    private val rainbowHeight = resources.getDimensionPixelSize(R.dimen.wear_rainbow_height)
    /**
     * The rainbow bitmap is one pixel tall, so scaling by the band height in pixels stretches it
     * to fill the band.
     */
    private val rainbowScaleY: Float = rainbowHeight.toFloat()
    private val wearMarkerPaint: Paint = paint(colorOf(R.color.accent))

    // Small triangle marking the wear value on the rainbow bar
    private val wearMarkerPath: Path = Path().apply {
        // The tip points down at (0, halfHeight) and the base spans ±halfWidth at y = −halfHeight.
        // updateWearBlock puts the origin at the top of the rainbow band, at the wear position.
        // For example, a corner radius of 6 px gives halfWidth 24 and halfHeight 12.
        val dimension = resources.getDimension(R.dimen.corner_radius)
        val halfWidth = (4 * dimension).roundInt().toFloat()
        val halfHeight = (2 * dimension).roundInt().toFloat()
        val top = -halfHeight
        moveTo(0.0f, halfHeight)
        lineTo(halfWidth, top)
        lineTo(-halfWidth, top)
        close()
    }

    /**
     * wearValue is the parsed wear number that drives the rainbow marker. wearBlockText is the
     * label drawn in the block.
     */
    private var wearValue: Float? = null
    private var wearBlockText: String? = null
    private val wearFadeWidth = resources.dp(8)
    private val wearFadeColors = intArrayOf(-1, -1, 0)
    /**
     * Built on the first fade and reused for later sticker updates of the same asset. loadAsset
     * clears it, because the fade end depends on that asset's sticker count.
     */
    private var wearFadeGradient: LinearGradient? = null
    private val wearTextPaint: Paint = paint(-1).apply {
        flags = Paint.ANTI_ALIAS_FLAG
        textSize = resources.dp(8).toFloat()
    }
    /**
     * Set to true after the first updateWearBlock of a bind has painted the background, label and
     * rainbow. Later calls only add stickers, and draw() shows the block only once this is true.
     */
    private var wearBlockDrawn = false

    /**
     * The label row of wearBlockHeight on top and the rainbow band below it. When there is no
     * rainbow, draw() clips the lower part away.
     */
    private val wearBitmap: ResettableValue<Bitmap> = resettable(false) {
        Bitmap.createBitmap(expectedWidth, wearBlockHeight + rainbowHeight, Bitmap.Config.ARGB_8888)
    }

    private val wearCanvas: ResettableValue<Canvas> = resettable(false) { Canvas(wearBitmap.get()) }

    private val wearBitmapPaint: Paint = paint(-1)
    private val wearFontMetrics: Paint.FontMetrics = wearTextPaint.fontMetrics
    private val wearTextPaddingLeft: Float = resources.dp(4).toFloat()
    private val foldIconScale = 0.8958333f

    private val keyChainIconsRenderer: KeyChainIconsRenderer by lazy { KeyChainIconsRenderer(context, this) }

    /**
     * The id of the bound asset. Background gem and wear updates compare against it and drop
     * results that belong to an earlier bind.
     */
    private var assetId: String? = null
    /**
     * Whether the bottom-left name-tag badge is drawn. This badge is separate from the nameTagText
     * pill in the name line.
     */
    private var showNameTag = false
    private val nameTagMarginBottom = resources.dp(2)
    private val nameTagIconLeft = resources.dp(4)
    private val nameTagLeft: Float = nameTagIconLeft.toFloat()
    private val nameTagIconSize = resources.dp(12)
    private val nameTagIconRect = Rect()
    private val nameTagBgRect = RectF()
    private val nameTagBgPaint: Paint = paint(colorOf(R.color.name_tag_bg))
    private val nameTagPaddingH: Float = resources.dp(4).toFloat()
    private val nameTagTextPaint: Paint = paint(colorOf(R.color.text_main)).apply {
        textSize = resources.dp(8).toFloat()
        flags = Paint.ANTI_ALIAS_FLAG
    }
    private val nameTagFontMetrics: Paint.FontMetrics = nameTagTextPaint.fontMetrics

    /**
     * Rebuilt on every loadAsset with one entry per gem, in gem order. drawGems splits it into bug
     * gems and normal gems.
     */
    private val gemIcons: MutableList<GemIconInfo> = ArrayList()

    /**
     * A pool of bitmaps kept across binds. Gem i always reuses bitmap i, and the pool grows when
     * an asset has more gems than any before it. A width change resets it to a single bitmap of
     * the new size.
     */
    private val gemBitmaps: ResettableValue<MutableList<Bitmap>> = resettable(false) {
        val bitmap = Bitmap.createBitmap(gemIconWidth.get(), gemIconHeight.get(), Bitmap.Config.ARGB_8888)
        mutableListOf(bitmap)
    }

    /**
     * Each bug gem gets its own row with its level. All normal gems share a single row.
     */
    private var showBugGems = false
    private var showNormalGems = false

    /**
     * Equal values return early. FoldInfo.setText reads this flag to choose the checked styling at
     * the moment the fold text is set.
     */
    var checked: Boolean = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            if (!duringUpdate) {
                invalidate()
            }
        }

    private val wearLock = Any()

    private val stickerWearPaint: Paint = paint(colorOf(R.color.sticker_wear_text)).apply {
        flags = Paint.ANTI_ALIAS_FLAG
        textAlign = Paint.Align.CENTER
        textSize = resources.dp(5).toFloat()
    }
    private val stickerWearFontMetrics: Paint.FontMetrics = stickerWearPaint.fontMetrics

    /**
     * Gem sizes scale from the width. For example, a width of 340 px below the cap gives an icon
     * width of 34, a height of 34 × 22 / 34 = 22, padding of 8, and a row height of 22 + 8 + 8 =
     * 38.
     */
    private val gemIconWidth: ResettableValue<Int> = resettable(false) {
        min(expectedWidth / 10, dimen(R.dimen.gem_icon_max_width))
    }
    private val gemIconHeight: ResettableValue<Int> = resettable(false) { gemIconWidth.get() * 22 / 34 }
    private val gemPadding: ResettableValue<Int> = resettable(false) { gemIconWidth.get() * 8 / 34 }
    private val gemPaddingF: ResettableValue<Float> = resettable(false) { gemPadding.get().toFloat() }
    private val gemRowHeight: ResettableValue<Int> = resettable(false) {
        gemIconHeight.get() + gemPadding.get() + gemPadding.get()
    }

    private val gemCountPaint: Paint = paint(-1).also {
        it.flags = Paint.ANTI_ALIAS_FLAG
        it.color = colorOf(R.color.gem_count_text)
        it.textSize = resources.dp(8).toFloat()
    }
    private val gemCountFontMetrics: Paint.FontMetrics = gemCountPaint.fontMetrics
    private val gemBgPaint: Paint = paint(1409286144)
    private val gemBorderPaint: Paint = paint(-1).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.dpF(1.0f)
    }
    private val gemBitmapPaint: Paint = paint(-1)
    private var hasGems = false
    private val gemLock = Any()

    /**
     * Writes into moreTextPaint so the next draw uses the new color.
     */
    var moreTextColor: Int = colorOf(R.color.more_text)
        set(value) {
            moreTextPaint.color = value
            field = value
            if (!duringUpdate) {
                invalidate()
            }
        }

    private val moreTextPaint: Paint = paint(moreTextColor).apply {
        textSize = resources.dp(10).toFloat()
        flags = Paint.ANTI_ALIAS_FLAG
    }

    /**
     * Drawn right-aligned on the price line, ending at expectedWidth. A blank value hides it.
     */
    var moreText: String = string(R.string.more_default)
        set(value) {
            field = value
            launchInBackground {
                moreTextPaint.measureText(value)
                moreTextPaint.measureText(value)
            }
            if (!duringUpdate) {
                invalidate()
            }
        }

    /**
     * Sizes and spacing of the icons in the bottom-right corner of the icon area. Those icons are
     * laid out from the right in draw().
     */
    private val checkedIconSize = resources.dp(20)
    private val bottomIconsMarginRight = resources.dp(6)
    private val bottomIconsMarginBottom = resources.dp(6)
    private val bottomIconsSpacing = resources.dp(4)
    private val stateIconSize = resources.dp(15)
    private val checkedDrawable: Drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_checked, null)!!

    /**
     * A wear block exists when there is a label or there are stickers. A rainbow without a label
     * or stickers does not count.
     */
    private val hasWearBlock: Boolean
        get() = wearBlockText != null || hasStickers

    /**
     * Only when wearText parsed as a float, so a non-numeric wear shows a label but no rainbow.
     */
    private val hasWearRainbow: Boolean
        get() = wearValue != null

    /**
     * Patch-only lists get a transparent block background; any other list gets the fixed color.
     */
    private val wearBgColor: Int
        get() = if (!allPatches) Int.MIN_VALUE else 0

    /**
     * Stored in the lazily created specs. Setting it does not invalidate the view.
     */
    var priceSuffixText: String?
        get() = priceSuffixSpecs.text
        set(value) {
            priceSuffixSpecs.text = value
        }

    /**
     * Returns the pixel width the head line needs at its natural size. It returns 0 when there are
     * no tags, no color bar and no cd text, even if an end tag, a bid end time or a review state
     * is given. The badge counts only when there is no review state, because drawHeadLine draws
     * the review state instead of it. For example, two tags 20 and 30 px wide, with tagPaddingH 6
     * and tagSpacing 6, take 32 + 42 + 6 = 80.
     */
    private fun measureHeadLine(
        tagsAndColors: List<Pair<String, Int>>?,
        cdText: String?,
        colorBarColor: Int?,
        endTag: String? = null,
        bidEndTimeText: String? = null,
        evdeNiaReviewStateText: String? = null
    ): Int {
        val noCdText = cdText.isNullOrEmpty()
        val noEndTag = endTag.isNullOrEmpty()
        val noTags = tagsAndColors.isNullOrEmpty()
        val noBidEndTime = bidEndTimeText.isNullOrBlank()
        val noReviewState = evdeNiaReviewStateText.isNullOrBlank()
        if (noTags && colorBarColor == null && noCdText) {
            return 0
        }
        val colorBar = if (colorBarColor != null) colorBarWidth else 0
        val tagsWidth = if (tagsAndColors != null && !noTags) {
            var sum = 0
            for ((tag, _) in tagsAndColors) {
                val textWidth = tagPaint.measureText(tag).ceilInt()
                sum += textWidth + tagPaddingH + tagPaddingH
            }
            // The spacing goes between tags only, so n tags add n − 1 gaps.
            sum + tagSpacing * (tagsAndColors.size - 1)
        } else {
            0
        }
        val cdWidth = if (cdText.isNullOrEmpty()) {
            0
        } else {
            cdPaint.measureText(cdText).ceilInt() + cdPaddingLeft + cdTextGap + cdClockSize + cdClockPadding
        }
        val endTagWidth = if (endTag.isNullOrEmpty()) {
            0
        } else {
            tagPaint.measureText(endTag).ceilInt() + tagPaddingH + tagPaddingH
        }
        // The end tag counts with one tagSpacing gap before it. The bid end time and review state
        // widths come from their renderers.
        return colorBar + tagsWidth +
            (if (!noCdText && noReviewState) cdMarginLeft + cdWidth + cdMarginRight else 0) +
            (if (noEndTag) 0 else tagSpacing + endTagWidth) +
            (if (bidEndTimeText.isNullOrBlank()) 0 else auctionEndTimeRenderer.measureWidth(bidEndTimeText).toInt()) +
            (if (!noReviewState) evdeNiaReviewStateRenderer.width else 0)
    }

    /**
     * Draws in this order: the bid end time; the color bar and the tags left to right (the color
     * bar only when there are tags); the end tag flush right; and finally either the review state
     * or the cd badge, right-aligned. width is the logical width. When the caller scales, it
     * passes the required width so that everything is laid out unclipped before scaling.
     */
    private fun drawHeadLine(
        canvas: Canvas,
        tagColorMode: TagColorMode,
        tags: List<Pair<String, Int>>?,
        cdText: String,
        showCDClockDrawable: Boolean,
        width: Int,
        colorBarColor: Int?,
        endTag: String?,
        endTagFgColor: Int,
        endTagBgColor: Int,
        enableTags: Boolean,
        bidEndTimeText: String?
    ) {
        // The renderer is given the full logical width and positions itself within it.
        if (!bidEndTimeText.isNullOrBlank()) {
            auctionEndTimeRenderer.setWidth(width)
            auctionEndTimeRenderer.draw(canvas)
        }
        if (!tags.isNullOrEmpty()) {
            val height = (tagTextHeight + tagPaddingV * 2).toFloat()
            var left: Int
            if (colorBarColor != null) {
                tagColorPaint.color = colorBarColor
                canvas.drawRect(0.0f, 0.0f, colorBarWidth.toFloat(), height, tagColorPaint)
                left = colorBarWidth
            } else {
                left = 0
            }
            if (enableTags) {
                for ((tag, tagColor) in tags) {
                    val textWidth = tagPaint.measureText(tag).ceilInt()
                    val right = tagPaddingH * 2 + left + textWidth
                    // FOREGROUND keeps the shared tag background and colors the text with the tag
                    // color. BACKGROUND fills the tag with its color and uses the on-accent text
                    // color.
                    val bgPaint = when (tagColorMode) {
                        TagColorMode.FOREGROUND -> tagBgPaint
                        TagColorMode.BACKGROUND -> {
                            tagColorPaint.color = tagColor
                            tagColorPaint
                        }
                    }
                    val textPaint = tagPaint
                    textPaint.color = when (tagColorMode) {
                        TagColorMode.FOREGROUND -> tagColor
                        TagColorMode.BACKGROUND -> textColorOnAccent
                    }
                    val leftF = left.toFloat()
                    canvas.drawRect(leftF, 0.0f, right.toFloat(), height, bgPaint)
                    textPaint.getTextBounds(tag, 0, tag.length, textBounds)
                    // The baseline (bounds height + row height) / 2 − bounds bottom centers the
                    // glyph box in the row. For example, with a 42 px row and bounds from −20 to
                    // 5, the baseline is (25 + 42) / 2 − 5 = 28.5, and the glyphs span 8.5 to
                    // 33.5.
                    canvas.drawText(tag, leftF + tagPaddingH, (textBounds.height() + height) / 2 - textBounds.bottom, textPaint)
                    left = right + tagSpacing
                }
            }
        }
        // The end tag is right-aligned: its background runs from the text's left minus two
        // paddings to the full width, and its text starts one padding in.
        if (endTag != null && endTag.isNotEmpty()) {
            val paint = tagPaint
            paint.color = endTagBgColor
            val metrics = tagFontMetrics
            val height = (metrics.bottom.ceilInt() - metrics.top.ceilInt() + tagPaddingV * 2).toFloat()
            val textLeft = width - tagPaint.measureText(endTag).ceilInt()
            canvas.drawRect((textLeft - tagPaddingH - tagPaddingH).toFloat(), 0.0f, width.toFloat(), height, paint)
            paint.getTextBounds(endTag, 0, endTag.length, textBounds)
            paint.color = endTagFgColor
            canvas.drawText(endTag, (textLeft - tagPaddingH).toFloat(), (height + textBounds.height()) / 2 - textBounds.bottom, paint)
        }
        // A visible review state takes the place of the cd badge, so the method returns before
        // drawing the badge.
        if (evdeNiaReviewStateRenderer.isVisible()) {
            evdeNiaReviewStateRenderer.setWidth(width)
            evdeNiaReviewStateRenderer.draw(canvas)
            return
        }
        if (cdText.isBlank()) {
            return
        }
        val textWidth = cdPaint.measureText(cdText).ceilInt()
        // Laid out from right to left: the right margin, the clock padding, the clock (when
        // shown), the text gap, the text, and finally the left padding. For example, with a width
        // of 300, a margin of 4, a padding of 3, a clock of 27, a gap of 3, text 40 px wide and a
        // left padding of 12, the right edge is 296, the clock starts at 266, the text at 223 and
        // the background at 211.
        val right = width - cdMarginRight
        val clockLeft = right - cdClockPadding - (if (showCDClockDrawable) cdClockSize else 0)
        val textLeft = clockLeft - cdTextGap - textWidth
        val bgLeft = textLeft - cdPaddingLeft
        cdBgRect.set(bgLeft.toFloat(), cdTop.toFloat(), right.toFloat(), cdTop.toFloat() + cdHeight)
        // A corner radius of half the height makes the badge a pill.
        canvas.drawRoundRect(cdBgRect, cdHeight / 2.0f, cdHeight / 2.0f, cdBgPaint)
        cdPaint.getTextBounds(cdText, 0, cdText.length, cdTextBounds)
        val bottom = cdTextBounds.bottom
        // Centers the text's glyph bounds vertically inside the badge, starting from cdTop.
        canvas.drawText(cdText, textLeft.toFloat(), (cdTop + (cdHeight + bottom - cdTextBounds.top) / 2 - bottom).toFloat(), cdPaint)
        if (showCDClockDrawable) {
            cdClockDrawable.setBounds(
                clockLeft,
                cdTop + cdClockPadding,
                clockLeft + cdClockSize,
                cdTop + cdClockPadding + cdClockSize
            )
            cdClockDrawable.draw(canvas)
        }
    }

    /**
     * Bug gems stack upward from iconBottomF, one row each, with their level to the right. Normal
     * gems share one row above all bug rows. The dark background covers only the bug rows. A gem's
     * bitmap is drawn only once ready, and a border only when the gem has a color. For example,
     * with 2 bug gems, normal gems shown, a row height of 38 and an icon bottom of 300, the bug
     * rows start at 224 and the normal row at 186.
     */
    fun drawGems(canvas: Canvas, iconBottomF: Float) {
        val bugGems = ArrayList<GemIconInfo>()
        val normalGems = ArrayList<GemIconInfo>()
        for (gemInfo in gemIcons) {
            if (gemInfo.gem.isBug) {
                bugGems.add(gemInfo)
                continue
            }
            normalGems.add(gemInfo)
        }
        // Uses the same row count that loadAsset used to set hasGems.
        val rows = (if (showBugGems) bugGems.size else 0) + (if (showNormalGems) 1 else 0)
        if (rows == 0) {
            return
        }
        val currentAssetId = assetId
        if (currentAssetId != assetId) {
            return
        }
        val rowHeight = gemRowHeight.get()
        val padding = gemPaddingF.get()
        val iconWidth = gemIconWidth.get()
        val iconHeight = gemIconHeight.get()
        if (showBugGems) {
            var top = iconBottomF - bugGems.size * rowHeight
            canvas.drawRect(0.0f, top, widthValue.get(), iconBottomF, gemBgPaint)
            for (gemInfo in bugGems) {
                val gem = gemInfo.gem
                val bitmap = gemInfo.bitmap
                if (gem.color != null) {
                    gemBorderPaint.color = gem.colorInt
                    val borderTop = top + padding
                    canvas.drawRect(padding, borderTop, padding + iconWidth, borderTop + iconHeight, gemBorderPaint)
                }
                if (gemInfo.ready) {
                    canvas.drawBitmap(bitmap, padding, top + padding, gemBitmapPaint)
                }
                val textLeft = iconWidth + padding + padding
                val metrics = gemCountFontMetrics
                val metricsTop = metrics.top
                val metricsBottom = metrics.bottom
                val height = rowHeight.toFloat()
                // top moves to the row's bottom first, and the level's font box is then centered
                // within that row.
                top += height
                canvas.drawText(
                    gem.level.toString(),
                    textLeft,
                    top - (height - (metricsBottom - metricsTop)) / 2 - metricsBottom,
                    gemCountPaint
                )
            }
        }
        if (showNormalGems) {
            // The normal row sits above every shown bug row.
            val top = iconBottomF - rows * rowHeight
            var left = padding
            for (gemInfo in normalGems) {
                val gem = gemInfo.gem
                val bitmap = gemInfo.bitmap
                if (gem.color != null) {
                    gemBorderPaint.color = gem.colorInt
                    val borderTop = top + padding
                    canvas.drawRect(left, borderTop, left + iconWidth, borderTop + iconHeight, gemBorderPaint)
                }
                if (gemInfo.ready) {
                    canvas.drawBitmap(bitmap, left, top + padding, gemBitmapPaint)
                }
                left += iconWidth + padding
            }
        }
    }

    /**
     * The badge starts marginLeft after the measured price text and is vertically centered on
     * getPriceCenterY. Its width is the two horizontal paddings, the text, and (when enabled) the
     * icon plus another padding. It only needs priceDropText to be non-empty.
     */
    fun drawPriceDrop(priceText: String, viewHeight: Int, canvas: Canvas) {
        val text = priceDropText
        if (text.isNotEmpty()) {
            val priceWidth = pricePaint.measureText(priceText)
            val left = priceDropSpecs.marginLeft + priceWidth
            val centerY = getPriceCenterY(viewHeight)
            val textWidth = priceDropSpecs.paint.measureText(text)
            val metrics = priceDropSpecs.fontMetrics
            val textHeight = (metrics.bottom.ceilInt() - metrics.top.floorInt()).toFloat()
            priceDropSpecs.paint.color = priceDropSpecs.bgColor
            val paddingV = priceDropSpecs.paddingV
            val paddingH = priceDropSpecs.paddingH
            val centerYF = centerY.toFloat()
            val two = 2f
            val paddingVF = paddingV.toFloat()
            val top = centerYF - textHeight / two - paddingVF
            val height = textHeight + paddingVF + paddingVF
            val paddingHF = paddingH.toFloat()
            val contentLeft = left + paddingHF
            // The optional icon adds its width plus one horizontal padding before the text.
            val right = (if (showPriceDropDrawableLeft) priceDropSpecs.drawableLeftWidth + paddingH else 0) +
                contentLeft + textWidth + paddingHF
            val bottom = top + height
            canvas.drawRoundRect(
                left,
                top,
                right,
                bottom,
                priceDropSpecs.bgCornerRadius,
                priceDropSpecs.bgCornerRadius,
                priceDropSpecs.paint
            )
            // The same paint draws the background first and then the text, so its color switches
            // to the foreground here.
            priceDropSpecs.paint.color = priceDropSpecs.fgColor
            if (showPriceDropDrawableLeft) {
                val drawableTop = top + (height - priceDropSpecs.drawableLeftHeight) / two
                canvas.withTranslation(contentLeft, drawableTop) {
                    priceDropSpecs.drawableLeft.draw(this)
                }
            }
            val textLeft = contentLeft + (if (showPriceDropDrawableLeft) priceDropSpecs.drawableLeftWidth + paddingH else 0) -
                priceFontMetrics.leading
            val dropMetrics = priceDropSpecs.fontMetrics
            // centerY + (descent − ascent) / 2 − descent centers the ascent-to-descent box of the
            // badge font on centerY.
            canvas.drawText(
                text,
                textLeft,
                centerYF + (dropMetrics.descent - dropMetrics.ascent) / two - priceDropSpecs.fontMetrics.descent,
                priceDropSpecs.paint
            )
        }
    }

    /**
     * The ribbon background overhangs the right edge by overhangX and the top edge by overhangY. A
     * small fold triangle is drawn at the right edge, under the ribbon. Those parts outside the
     * view are visible only if the parent does not clip its children. updateRibbon must already
     * have given the background its bounds.
     */
    fun drawRibbon(canvas: Canvas) {
        val text = ribbonText?.takeIf { it.isNotBlank() } ?: return
        val viewWidth = width
        val metrics = ribbonSpecs.fontMetrics
        val textHeight = metrics.bottom - metrics.top
        // The ribbon's bottom edge relative to the view: −overhangY + 2 × paddingV + text height.
        // The fold hangs from that edge.
        val foldTop = ribbonSpecs.paddingV + textHeight + ribbonSpecs.paddingV - ribbonSpecs.overhangY
        canvas.withTranslation(viewWidth.toFloat(), foldTop) {
            ribbonSpecs.paint.color = ribbonSpecs.foldColor
            drawPath(ribbonSpecs.foldPath, ribbonSpecs.paint)
        }
        val bounds = ribbonSpecs.background.bounds
        // Puts the background's right edge at viewWidth + overhangX.
        val left = viewWidth + ribbonSpecs.overhangX - bounds.width()
        val top = -ribbonSpecs.overhangY.toFloat()
        canvas.withTranslation(left.toFloat(), top) {
            ribbonSpecs.background.draw(this)
        }
        ribbonSpecs.paint.color = ribbonSpecs.textColor
        canvas.drawText(
            text,
            left + ribbonSpecs.paddingH - metrics.leading,
            -ribbonSpecs.overhangY + ribbonSpecs.paddingV - metrics.top,
            ribbonSpecs.paint
        )
    }

    /**
     * Draws a pill at the bottom right, margin above wearTop, holding the premium icon and the
     * text. It returns the pill's width so the bottom icons can move left of it. It requires
     * stickerPremiumText to be non-null; draw() calls it only when that text is not blank.
     */
    fun drawStickerPremium(stickerPremiumInfo: StickerPremiumInfo, viewWidth: Int, wearTop: Int, canvas: Canvas): Int {
        val margin = stickerPremiumInfo.stickerPremiumMargin
        val marginV = stickerPremiumInfo.stickerPremiumMarginV
        val iconSize = stickerPremiumInfo.stickerPremiumIconSize
        val right = viewWidth - margin
        val bottom = wearTop - margin
        val text = stickerPremiumText!!
        val textWidth = stickerPremiumInfo.stickerPremiumTextPaint.measureText(text)
        stickerPremiumInfo.stickerPremiumIconRectF.set(
            right - margin - iconSize,
            bottom - marginV - iconSize,
            right - margin,
            bottom - marginV
        )
        val rightF = right.toFloat()
        // From the right: the margin, then the icon, the drawable padding, the text and another
        // margin give the pill's left edge.
        val left = rightF - textWidth - stickerPremiumInfo.stickerPremiumDrawablePadding - margin - margin - iconSize
        val top = (bottom - marginV - marginV - iconSize).toFloat()
        stickerPremiumInfo.stickerPremiumTextRectF.set(left, top, rightF, bottom.toFloat())
        val radius = dimen(R.dimen.corner_radius_small).toFloat()
        canvas.drawRoundRect(stickerPremiumInfo.stickerPremiumTextRectF, radius, radius, stickerPremiumInfo.stickerPremiumBgPaint)
        val drawable = stickerPremiumInfo.stickerDrawable
        drawable.bounds = stickerPremiumInfo.stickerPremiumIconRectF
        drawable.draw(canvas)
        canvas.drawText(
            text,
            margin + left,
            (bottom - stickerPremiumInfo.stickerPremiumTextPadding).toFloat(),
            stickerPremiumInfo.stickerPremiumTextPaint
        )
        return (rightF - left).toInt()
    }

    /**
     * Returns the y of the center of the price's ascent-to-descent box, using the same baseline
     * that draw() uses. For example, with a height of 400, linePadding 12, bottom 10, descent 9
     * and ascent −37, the baseline is 378 and the result is 388 − (1 + 23) = 364.
     */
    fun getPriceCenterY(viewHeight: Int): Int {
        val bottom = viewHeight - linePadding
        val metrics = priceFontMetrics
        val metricsBottom = metrics.bottom
        val descent = metrics.descent
        return bottom - (metricsBottom - descent + (descent - metrics.ascent) / 2).roundInt()
    }

    /**
     * The head-line width the ribbon takes away: its padded text width less the overhang past the
     * edge, plus one tagSpacing gap. It is 0 for a null or empty ribbon.
     */
    private fun getRibbonWidth(ribbon: String?): Int {
        if (!ribbon.isNullOrEmpty()) {
            return tagSpacing + ribbonSpecs.paddingH + ribbonSpecs.paint.measureText(ribbon).ceilInt() +
                ribbonSpecs.paddingH - ribbonSpecs.overhangX
        }
        return 0
    }

    /**
     * Merges the tags with the charm-pattern tags and configures the review and bid end-time
     * renderers at once. It hides the current head line, takes a new token and renders in the
     * background. The result is shown only if no later headLine call replaced the token in the
     * meantime.
     */
    fun headLine(
        tagColorMode: TagColorMode,
        tagsAndColors: List<Pair<String, Int>>?,
        cdText: String = "",
        colorBarColor: Int? = null,
        endTag: String? = null,
        endTagFgColor: Int = 0,
        endTagBgColor: Int = 0,
        ribbon: String? = null,
        enableTags: Boolean = true,
        showCDClockDrawable: Boolean = true,
        charmPatternTagsAndColors: List<Pair<String, Int>>? = null,
        bidEndTimeText: String? = null,
        bidEndTimeTextColor: Int? = null,
        showBidEndTimeIcon: Boolean = true,
        evdeNiaReviewStateText: String? = null,
        evdeNiaReviewStatePromptType: ReviewStatePromptType? = null
    ) {
        // A blank end tag is recorded as null.
        headLineEndTag = endTag?.takeIf { it.isNotEmpty() }
        val tags = ArrayList<Pair<String, Int>>()
        if (!tagsAndColors.isNullOrEmpty()) {
            tags.addAll(tagsAndColors)
        }
        if (!charmPatternTagsAndColors.isNullOrEmpty()) {
            tags.addAll(charmPatternTagsAndColors)
        }
        evdeNiaReviewStateRenderer.setText(evdeNiaReviewStateText)
        evdeNiaReviewStateRenderer.setPromptType(evdeNiaReviewStatePromptType)
        // Clears any touch listener on the icon view on every call.
        iconView.setOnTouchListener(null)
        // Hides the previous head line at once. Its height drops to 0, so the corner tag moves to
        // the top until the new render is ready.
        headLineReady = false
        headLineHeight = 0
        if (!duringUpdate) {
            invalidate()
        }
        headLineToken = SystemClock.elapsedRealtimeNanos()
        val token = headLineToken
        updateRibbon(ribbon)
        if (!bidEndTimeText.isNullOrEmpty()) {
            auctionEndTimeRenderer.setText(bidEndTimeText)
            if (bidEndTimeTextColor != null) {
                auctionEndTimeRenderer.setTextColor(bidEndTimeTextColor)
            }
            auctionEndTimeRenderer.setShowIcon(showBidEndTimeIcon)
        } else {
            auctionEndTimeRenderer.setText("")
        }
        // The renderers are configured on the main thread above, while the drawing itself runs
        // here in the background, under headLineLock.
        launchInBackground {
            val drawn = synchronized(headLineLock) {
                if (token != headLineToken) {
                    false
                } else {
                    headLineBitmap.get().eraseColor(0)
                    // The ribbon's share of the width is taken away before measuring, so tags do
                    // not run under it.
                    val availableWidth = expectedWidth - getRibbonWidth(ribbon)
                    evdeNiaReviewStateRenderer.setWidth(availableWidth)
                    val requiredWidth = measureHeadLine(
                        tags, cdText, colorBarColor, endTag, bidEndTimeText, evdeNiaReviewStateText
                    ).takeIf { it > availableWidth }
                    // A head line wider than the space is drawn at its full logical width and
                    // scaled down uniformly. For example, with 300 available and 360 needed, the
                    // scale is 0.833 and a 42 px bitmap yields a headLineHeight of 35.
                    if (requiredWidth != null) {
                        // Too wide: draw at full width and scale down to fit
                        val scale = availableWidth.toFloat() / requiredWidth
                        headLineHeight = (headLineBitmap.get().height * scale).ceilInt()
                        headLineCanvas.get().withScale(scale, scale, 0.0f, 0.0f) {
                            drawHeadLine(
                                headLineCanvas.get(), tagColorMode, tags, cdText, showCDClockDrawable, requiredWidth,
                                colorBarColor, endTag, endTagFgColor, endTagBgColor, enableTags, bidEndTimeText
                            )
                        }
                    } else {
                        headLineHeight = headLineBitmap.get().height
                        drawHeadLine(
                            headLineCanvas.get(), tagColorMode, tags, cdText, showCDClockDrawable, availableWidth,
                            colorBarColor, endTag, endTagFgColor, endTagBgColor, enableTags, bidEndTimeText
                        )
                    }
                    true
                }
            }
            // The token is checked again on the main thread, because another headLine call may
            // have arrived while the render ran.
            runOnMain {
                if (drawn && token == headLineToken) {
                    headLineReady = true
                    invalidate()
                }
            }
        }
    }

    fun fitsHeadLine(
        tagsAndColors: List<Pair<String, Int>>?,
        cdText: String?,
        colorBarColor: Int?,
        endTag: String?,
        ribbon: String?,
        bidEndTimeText: String?
    ): Boolean {
        val availableWidth = widthValue.get() - getRibbonWidth(ribbon)
        // Allows a 10% overflow, which headLine absorbs by scaling. For example, with 300 px
        // available, widths below 330 fit. The review state width is not counted here.
        return measureHeadLine(tagsAndColors, cdText, colorBarColor, endTag, bidEndTimeText) < availableWidth * 1.1f
    }

    fun setIconClickable(value: Boolean) {
        iconView.isClickable = value
    }

    /** Shows the icon at [iconUrl] of the asset [assetId]; [assetInfo] tells its game and inspection images. */
    @Suppress("UNUSED_PARAMETER")
    fun updateBasicInfo(assetId: String, iconUrl: String, assetInfo: AssetInfo?) {
        loadIcon(assetInfo?.appId ?: "", iconUrl, assetInfo)
    }

    /**
     * The head line of a listed item: its tags in [tagColorMode], then [ageText], [extraText] and
     * [lookText] as one line, "×[count]" at the end for more than one item, and [stickerFee] as
     * the ribbon, else [foldLabelText] (a label of the item such as its deposit exemption). [sortType]
     * marks a state the asset view shows as a prompt. The ribbon keeps its place; [ribbonPosition]
     * and [ribbonSize] are those of the caller's grid.
     */
    @Suppress("UNUSED_PARAMETER")
    fun updateHeadLine(
        tagColorMode: TagColorMode,
        tagsAndColors: List<Pair<String, Int>>?,
        ageText: String,
        count: Int,
        stickerFee: String? = null,
        ribbonPosition: Int = -1,
        ribbonSize: Int = 0,
        lookText: String? = null,
        extraText: String? = null,
        sortType: ReviewStatePromptType? = null,
        foldLabelText: String? = null
    ) {
        // Only the non-blank parts are joined, with single spaces. For example, "3d", null and
        // "12" give "3d 12". When every part is blank the text is empty, and no badge is drawn.
        val cdText = listOfNotNull(ageText, extraText, lookText).filter { it.isNotBlank() }.joinToString(" ")
        // The ribbon falls back to foldLabelText only when stickerFee is null. The review renderer
        // gets the prompt type but no text.
        headLine(
            tagColorMode, tagsAndColors, cdText = cdText,
            endTag = if (count > 1) "\u00D7$count" else null,
            ribbon = stickerFee ?: foldLabelText,
            evdeNiaReviewStatePromptType = sortType
        )
    }

    /** Shows [text] as the ribbon; the ribbon keeps its place ([position], [size] are the caller's grid). */
    @Suppress("UNUSED_PARAMETER")
    fun setRibbonStyle(text: String?, position: Int, size: Int) {
        updateRibbon(text)
        invalidate()
    }

    /** Shows [text] as the ribbon; null hides it. */
    fun resetRibbon(text: String?) {
        updateRibbon(text)
        invalidate()
    }

    /**
     * Shows the wear, stickers and gems of [assetInfo]; stickers only when [needSpecifyImage]
     * (the specified images), gems only when [needSpecifyInspect]; [showHighlight] draws the card
     * activated.
     */
    fun updateFromAssetInfo(assetInfo: AssetInfo?, needSpecifyImage: Boolean, needSpecifyInspect: Boolean, showHighlight: Boolean) {
        loadAsset(assetInfo, showNormalGems = needSpecifyInspect, enableStickers = needSpecifyImage, keyChainsIsCharm = false)
        isActivated = showHighlight
    }

    /** Shows the wear, stickers and gems of [assetInfo] (none when null); the card has no invalid-asset mask to follow ([updateInvalidOverlayMask]). */
    @Suppress("UNUSED_PARAMETER")
    fun updateFromAssetInfo(assetInfo: AssetInfo?, updateInvalidOverlayMask: Boolean) = loadAsset(assetInfo, keyChainsIsCharm = false)

    /** Same as [loadAsset] of [assetInfo]; [appId], [key] and [refresh] name the asset and ask no reload here. */
    @Suppress("UNUSED_PARAMETER")
    fun loadAssetIcons(appId: String, key: String, assetInfo: AssetInfo?, refresh: Boolean) = loadAsset(assetInfo, keyChainsIsCharm = false)

    /** Heads the card with the labels [tagInfo] (else those of [tags]), then [secondaryTags] and [extraTags]. */
    fun updateTags(tags: Map<String, GoodsTag>, tagInfo: List<Pair<String, Int>>?, secondaryTags: List<Pair<String, Int>>? = null, extraTags: List<Pair<String, Int>>?) {
        // tagInfo replaces the tags from the map when it is given. The extra lists are always
        // appended after it.
        val game = PersistentConfig.currentGame
        headLine(TagColorMode.fromGame(game), (tagInfo ?: GoodsTag.getCardTags(game, tags)) + secondaryTags.orEmpty() + extraTags.orEmpty())
    }

    /** Sets [nameText]. */
    fun setNameText(text: CharSequence) {
        nameText = text.toString()
    }

    /** Sets [moreText]. */
    fun setMoreText(text: CharSequence) {
        moreText = text.toString()
    }

    /** Sets [priceText]. */
    fun setPriceText(text: CharSequence) {
        priceText = text.toString()
    }

    /**
     * Derives the display flags from assetInfo and delegates to the lower-level loadAsset.
     */
    fun loadAsset(
        assetInfo: AssetInfo?,
        inventoryNameTag: String? = null,
        showBugGems: Boolean = false,
        showNormalGems: Boolean = false,
        enableNameTag: Boolean = true,
        enableStickers: Boolean = true,
        keyChainsIsCharm: Boolean,
        showKeyChains: Boolean = true
    ) {
        val uniqueId = assetInfo?.assetId
        val appId = assetInfo?.appId
        val wearText = assetInfo?.wearText
        // A non-null inventoryNameTag decides on its own, even when blank, and the asset's own
        // name tag is not consulted then.
        val hasNameTag = if (inventoryNameTag != null) {
            !inventoryNameTag.isBlank()
        } else {
            !assetInfo?.extras?.nameTag.isNullOrBlank()
        }
        val showNameTag = hasNameTag && enableNameTag
        val wearTextWithPrefix = assetInfo?.wearTextWithPrefix
        val keyChains = if (showKeyChains) assetInfo?.extras?.keychains else null
        // Stickers without an image URL are dropped. If none remain, the list becomes null and no
        // wear block is made for stickers.
        val stickers = assetInfo?.extras?.stickers
            ?.filter { it.imageUrl != null }
            ?.takeIf { it.isNotEmpty() }
        val gems = assetInfo?.extras?.gems
        loadAsset(
            appId, uniqueId, wearText, wearTextWithPrefix, stickers, showNameTag, gems,
            showBugGems, showNormalGems, enableStickers, keyChains, keyChainsIsCharm
        )
    }

    /**
     * super.draw paints the background and the icon child first, and everything below is drawn
     * over them. The order is: the fold lines, then the wear block or the gems (the wear block
     * wins), the head line, the ribbon, the corner tag, the sticker premium pill, the bottom icons
     * from right to left, the state pill, the key chains, the name-tag badge, the name line, and
     * the price line. iconBottom moves up past the wear block, so the later overlays sit above it.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val viewWidth = width
        val viewHeight = height
        var iconBottom = iconView.bottom
        val iconBottomF = iconBottom.toFloat()
        // The icon area's full height. It includes the fold lines when the icon itself is shorter,
        // and the name line starts below it.
        val originalHeight = viewWidth * 2 / 3
        val originalHeightF = originalHeight.toFloat()
        if (!foldText.isNullOrBlank()) {
            foldInfo.draw(canvas, iconBottom, viewWidth, originalHeight)
        }
        var suffixOffset = 0
        // With a rainbow, the whole bitmap is drawn. Without one, only the label row is drawn,
        // clipped to wearBlockHeight above the icon's bottom, so the empty rainbow area is not
        // shown.
        if (hasWearBlock && wearBlockDrawn) {
            if (hasWearRainbow) {
                iconBottom = iconBottom - rainbowHeight - wearBlockHeight
                canvas.drawBitmap(wearBitmap.get(), 0.0f, iconBottom.toFloat(), wearBitmapPaint)
            } else {
                val wearTop = iconBottom - wearBlockHeight
                canvas.withClip(0, wearTop, viewWidth, iconBottom) {
                    drawBitmap(wearBitmap.get(), 0.0f, iconBottomF - wearBlockHeight, wearBitmapPaint)
                }
                iconBottom = wearTop
            }
        } else if (hasGems) {
            drawGems(canvas, iconBottomF)
        }
        // Shown only after a background render for the current token has finished.
        if (headLineReady) {
            canvas.drawBitmap(headLineBitmap.get(), 0.0f, 0.0f, bitmapPaint)
        }
        drawRibbon(canvas)
        // The corner tag sits at the right, just below the head line.
        val tag = cornerTag
        if (tag != null) {
            val textWidth = cornerTagPaint.measureText(tag).ceilInt()
            val top = headLineHeight ?: 0
            cornerTagPaint.color = cornerTagBgColor
            val left = (width - textWidth - tagPaddingH - tagPaddingH).toFloat()
            canvas.drawRect(
                left,
                top.toFloat(),
                width.toFloat(),
                (tagTextHeight + top + tagPaddingV + tagPaddingV).toFloat(),
                cornerTagPaint
            )
            cornerTagPaint.color = cornerTagFgColor
            val metrics = tagFontMetrics
            canvas.drawText(tag, left + tagPaddingH - metrics.leading, top + tagPaddingV - metrics.top, cornerTagPaint)
        }
        // The premium pill's width moves the bottom icons to its left.
        val premiumWidth = if (!stickerPremiumText.isNullOrBlank()) {
            drawStickerPremium(stickerPremiumInfo, width, iconBottom, canvas)
        } else {
            0
        }
        // The icons are placed right to left: checked, state icon, rent-in icon. Each shown icon
        // moves iconsRight left by its size plus the spacing.
        val iconsBottom = iconBottom - bottomIconsMarginBottom
        var iconsRight = width - premiumWidth - bottomIconsMarginRight
        if (checked) {
            checkedDrawable.setBounds(iconsRight - checkedIconSize, iconsBottom - checkedIconSize, iconsRight, iconsBottom)
            iconsRight -= checkedIconSize + bottomIconsSpacing
            checkedDrawable.draw(canvas)
        }
        val icon = stateIcon
        if (icon != null) {
            canvas.withTranslation((iconsRight - stateIconSize).toFloat(), (iconsBottom - stateIconSize).toFloat()) {
                icon.drawable.draw(this)
            }
            iconsRight -= stateIconSize + bottomIconsSpacing
        }
        if (showRentInIcon) {
            canvas.withTranslation((iconsRight - stateIconSize).toFloat(), (iconsBottom - stateIconSize).toFloat()) {
                rentInIcon.draw(this)
            }
            iconsRight -= stateIconSize + bottomIconsSpacing
        }
        // The name-tag badge starts out with its bottom a margin below the icons' bottom line.
        val state = stateText
        var nameTagBottom = nameTagMarginBottom + iconsBottom
        if (state != null && state.isNotEmpty()) {
            val maxTextWidth = iconsRight - bottomIconsMarginRight - statePaddingH * 2
            val textWidth = stateTextPaint.measureText(state).ceilInt()
            val textHeight = stateTextHeight
            val paddingV = statePaddingV
            val radius = textHeight / 2.0f + paddingV
            // A state that fits becomes a pill right-aligned at iconsRight. A state that does not
            // fit stretches from the left margin to iconsRight, its text is clipped one padding
            // inside the right end, and the name tag moves above it.
            if (textWidth < maxTextWidth) {
                val left = (iconsRight - statePaddingH * 2 - textWidth).toFloat()
                stateBgRect.set(left, (iconsBottom - paddingV * 2 - textHeight).toFloat(), iconsRight.toFloat(), iconsBottom.toFloat())
                canvas.drawRoundRect(stateBgRect, radius, radius, stateBgPaint)
                canvas.drawText(state, left + statePaddingH, iconsBottom - statePaddingV - stateFontMetrics.bottom, stateTextPaint)
            } else {
                stateBgRect.set(
                    bottomIconsMarginRight.toFloat(),
                    (iconsBottom - paddingV * 2 - textHeight).toFloat(),
                    iconsRight.toFloat(),
                    iconsBottom.toFloat()
                )
                canvas.drawRoundRect(stateBgRect, radius, radius, stateBgPaint)
                val clipRight = iconsRight - statePaddingH
                canvas.withClip(0, 0, clipRight, canvas.height) {
                    drawText(
                        state,
                        (bottomIconsMarginRight + statePaddingH).toFloat(),
                        iconsBottom - statePaddingV - stateFontMetrics.bottom,
                        stateTextPaint
                    )
                }
                // The name tag moves up to nameTagLeft above the pill's top.
                nameTagBottom = (stateBgRect.top - nameTagLeft).toInt()
            }
        }
        // Key chains sit just above the name-tag badge when that is shown, otherwise at the
        // name-tag position.
        if (keyChainIconsRenderer.hasIcons.get()) {
            val bottom: Float = if (showNameTag) {
                nameTagBottom - nameTagIconSize - nameTagMarginBottom - keyChainIconsRenderer.spacing
            } else {
                nameTagBottom.toFloat()
            }
            keyChainIconsRenderer.draw(canvas, nameTagLeft, bottom - keyChainIconsRenderer.height)
        }
        // The badge is a rounded background holding the name-tag icon, then the label after a
        // horizontal padding. Its width is taken from the measured label.
        if (showNameTag) {
            val textWidth = nameTagTextPaint.measureText(string(R.string.name_tag_label))
            val left = nameTagLeft
            val iconSize = nameTagIconSize
            val top = nameTagBottom - iconSize
            nameTagIconRect.set(nameTagIconLeft, top, iconSize + nameTagIconLeft, nameTagBottom)
            val two = 2f
            nameTagBgRect.set(
                nameTagLeft,
                top.toFloat(),
                textWidth + left + nameTagPaddingH * two + nameTagIconSize,
                nameTagBottom.toFloat()
            )
            val radius = dimen(R.dimen.corner_radius_small).toFloat()
            canvas.drawRoundRect(nameTagBgRect, radius, radius, nameTagBgPaint)
            val drawable = drawable(R.drawable.ic_name_tag)
            drawable.bounds = nameTagIconRect
            drawable.draw(canvas)
            val metrics = nameTagFontMetrics
            val metricsBottom = metrics.bottom
            // Centers the label's font box on the midpoint between the badge's top and bottom.
            val offset = (metricsBottom - metrics.top) / two - metricsBottom
            val baseline = ((nameTagBottom + top) / 2) + offset
            canvas.drawText(
                string(R.string.name_tag_label),
                left + nameTagIconSize + nameTagPaddingH,
                baseline,
                nameTagTextPaint
            )
        }
        // The name line starts one linePadding below the icon area and is drawn only after its
        // background render is ready.
        if (includingNameLine && nameText.isNotEmpty() && nameReady) {
            canvas.drawBitmap(nameBitmap.get(), 0.0f, originalHeightF + linePadding, bitmapPaint)
        }
        if (includingPriceLine) {
            val price = priceText
            // The price baseline keeps the font's bottom exactly one linePadding above the view's
            // bottom.
            val baseline = viewHeight - linePadding - priceFontMetrics.bottom
            if (price.isNotEmpty()) {
                canvas.drawText(price, 0.0f, baseline, pricePaint)
            }
            // In Chinese, the suffix is moved so its glyph bottom lines up with the price's glyph
            // bottom, and a small extra amount is added in proportion to its height. Otherwise it
            // shares the price baseline. For example, with a price bottom of 3 and a suffix bottom
            // of 2, the offset is 1. suffixOffset also moves the more text.
            if (priceSuffixEnabled) {
                val suffix = priceSuffixSpecs.text
                if (!suffix.isNullOrBlank()) {
                    val priceBounds = priceTextBounds.get(pricePaint, price)
                    val suffixBounds = priceSuffixSpecs.bounds
                    val chinese = LocaleManager.currentLanguage() == LocaleManager.Language.CHINESE
                    val ratio = if (chinese) 0.016666668f else 0.0f
                    if (chinese) {
                        suffixOffset = priceBounds.bottom - suffixBounds.bottom
                    }
                    val y = baseline + suffixOffset + suffixBounds.height() * ratio
                    canvas.drawText(
                        suffix,
                        (priceBounds.right + priceSuffixSpecs.marginLeft).toFloat(),
                        y,
                        priceSuffixSpecs.paint
                    )
                }
            }
            // Right-aligned to expectedWidth, not to the view's measured width.
            val more = moreText
            if (!more.isBlank()) {
                val textWidth = moreTextPaint.measureText(more)
                canvas.drawText(
                    more,
                    expectedWidth - textWidth,
                    height - linePadding - priceFontMetrics.bottom + suffixOffset,
                    moreTextPaint
                )
            }
            // The bid-count renderer was positioned in onMeasure. The price-drop badge is drawn
            // last, after the price text.
            bidCountStateRenderer.draw(canvas)
            drawPriceDrop(price, viewHeight, canvas)
        }
    }

    /**
     * Clears every per-asset wear, sticker and gem state first, then binds the key chains. A null
     * uniqueId leaves the card without wear, stickers or gems. For the app id "570" it shows gems;
     * for "730" it shows wear and stickers; any other app shows only key chains.
     */
    fun loadAsset(
        appId: String? = null,
        uniqueId: String? = null,
        wearText: String? = null,
        assetWearTextWithPrefix: String? = null,
        stickers: List<AssetExtraSticker>? = null,
        showNameTag: Boolean = false,
        gems: List<AssetExtraGem>? = null,
        showBugGems: Boolean = false,
        showNormalGems: Boolean = false,
        enableStickers: Boolean = true,
        keyChains: List<AssetExtraKeyChain>? = null,
        keyChainsIsCharm: Boolean
    ) {
        this.showNameTag = showNameTag
        assetId = uniqueId
        // The prefixed wear text wins. Otherwise the label is AssetInfo.wearPrefix followed by
        // wearText, or null when there is no wear.
        val wearLabel = assetWearTextWithPrefix
            ?: if (wearText != null) AssetInfo.wearPrefix + wearText else null
        wearValue = null
        wearBlockText = null
        wearFadeGradient = null
        wearBlockDrawn = false
        hasStickers = false
        allPatches = false
        hasGems = false
        this.showBugGems = showBugGems
        this.showNormalGems = showNormalGems
        gemIcons.clear()
        keyChainIconsRenderer.bind(appId, uniqueId, keyChains, keyChainsIsCharm)
        if (uniqueId == null) {
            return
        }
        if (appId == "570") {
            if (!gems.isNullOrEmpty()) {
                var bugGemCount = 0
                gems.forEachIndexed { index, gem ->
                    if (gem.isBug) {
                        bugGemCount++
                    }
                    // Reuses the pooled bitmap at the same index, or grows the pool by one new
                    // bitmap sized to the current gem icon.
                    if (index >= 0 && index < gemBitmaps.get().size) {
                        val bitmap = gemBitmaps.get()[index]
                        gemIcons.add(GemIconInfo(index.toString(), bitmap, gem))
                    } else {
                        val bitmap = Bitmap.createBitmap(gemIconWidth.get(), gemIconHeight.get(), Bitmap.Config.ARGB_8888)
                        gemBitmaps.get().add(bitmap)
                        gemIcons.add(GemIconInfo(index.toString(), bitmap, gem))
                    }
                }
                // Nothing is shown when bug gems are hidden or absent and normal gems are hidden.
                // No icon loads start then.
                if ((if (!showBugGems) 0 else bugGemCount) + (if (showNormalGems) 1 else 0) == 0) {
                    hasGems = false
                    return
                }
                hasGems = true
                gems.forEachIndexed { index, gem ->
                    // The entry is taken here on the main thread, as a later loadAsset may clear
                    // gemIcons. updateGemIcon also rejects a different asset id.
                    val gemInfo = gemIcons.getOrNull(index) ?: return@forEachIndexed
                    launchInBackground {
                        val bitmap = loadBitmap(gem.iconUrl, gemIconWidth.get(), gemIconHeight.get())
                            ?: return@launchInBackground
                        updateGemIcon(uniqueId, bitmap, gemInfo)
                    }
                }
                if (!duringUpdate) {
                    invalidate()
                }
            }
        } else if (appId == "730") {
            // With neither wear nor stickers there is nothing to draw, and the view is not
            // invalidated.
            if (wearText == null && stickers == null) {
                return
            }
            // One slot per sticker. Background loads fill the slots, and updateWearBlock clears
            // each slot after painting it, so every icon is painted into the bitmap once.
            val stickerIcons = ArrayList<StickerIconInfo?>(5)
            // A wear text that does not parse gives null, and no rainbow.
            wearValue = wearText?.toFloatOrNull()
            if (wearLabel != null) {
                wearBlockText = wearLabel
                launchInBackground {
                    wearTextPaint.measureText(wearLabel)
                    wearTextPaint.measureText(wearLabel)
                }
            }
            if (stickers != null && enableStickers) {
                hasStickers = true
                // all() is true for an empty list, but stickers is never empty here because the
                // caller turns an empty list into null.
                allPatches = stickers.all { it.type == "patch" }
                val size = stickers.size
                for (i in 0 until size) {
                    stickerIcons.add(null)
                }
                stickers.forEachIndexed { index, sticker ->
                    launchInBackground {
                        val bitmap = loadBitmap(sticker.imageUrl, stickerIconSize, stickerIconSize)
                            ?: return@launchInBackground
                        // Full alpha and a blank wear percentage, so updateWearBlock draws no wear
                        // text above this icon and, for patch-only lists, applies the patch
                        // offset.
                        stickerIcons[index] = StickerIconInfo(bitmap, 255, "")
                        updateWearBlock(uniqueId, stickerIcons)
                    }
                }
            }
            // Paints the background, label and rainbow right away, even before any sticker loads.
            // Only this call passes enableStickers; the per-sticker calls use the default true.
            launchInBackground {
                updateWearBlock(uniqueId, stickerIcons, enableStickers)
            }
            if (!duringUpdate) {
                invalidate()
            }
        }
    }

    /**
     * With fold text, the image is requested at the game's icon height scaled by foldIconScale.
     * Otherwise no target height is passed.
     */
    fun loadIcon(
        appId: String,
        iconUrl: String,
        assetInfo: AssetInfo?,
        inspection: Boolean = Settings.inspection.isEnabled(),
        inspectionCS2: Boolean = false
    ) {
        val view = iconView
        val targetHeight = if (!foldText.isNullOrBlank()) {
            (GameIcons.iconHeightOf(GameIcons.gameOf(appId)) * foldIconScale).toInt()
        } else {
            null
        }
        view.loadImage(
            url = iconUrl,
            appId = appId,
            assetInfo = assetInfo,
            crop = true,
            inspection = inspection,
            inspectionCS2 = inspectionCS2,
            targetHeight = targetHeight
        )
    }

    /**
     * Always forwards the width to the key-chain renderer first. An unchanged width, or a width of
     * zero or less, is then ignored.
     */
    fun updateExpectedWidth(newWidth: Int) {
        keyChainIconsRenderer.setWidth(newWidth)
        if (newWidth == expectedWidth) {
            return
        }
        if (newWidth <= 0) {
            return
        }
        // Every value is reset before any is recreated, so a recreated value never reads one that
        // is still stale. Bitmaps recreated here start blank and keep their ready flags; only a
        // new headLine, updateName or loadAsset call paints them again.
        expectedWidth = newWidth
        for (pair in resettables) {
            pair.first.reset()
        }
        for ((value, autoRecreate) in resettables) {
            if (autoRecreate) {
                value.get()
            }
        }
    }

    /**
     * Sizes the ribbon background to the text plus its paddings. A blank text leaves the old
     * bounds in place, but drawRibbon skips blank text.
     */
    fun updateRibbon(ribbonText: String?) {
        this.ribbonText = ribbonText
        if (!ribbonText.isNullOrBlank()) {
            val textWidth = ribbonSpecs.paint.measureText(ribbonText).ceilInt()
            val metrics = ribbonSpecs.fontMetrics
            val textHeight = (metrics.bottom - metrics.top).ceilInt()
            ribbonSpecs.background.setBounds(
                0,
                0,
                textWidth + ribbonSpecs.paddingH + ribbonSpecs.paddingH,
                textHeight + ribbonSpecs.paddingV + ribbonSpecs.paddingV
            )
        }
    }

    fun setCornerTag(tag: String?, fgColor: Int = 0, bgColor: Int = 0) {
        cornerTag = tag
        cornerTagFgColor = fgColor
        cornerTagBgColor = bgColor
        if (!duringUpdate) {
            invalidate()
        }
    }

    /**
     * A null text is passed on as an empty string. This call invalidates even while duringUpdate
     * is true.
     */
    fun setBidCountState(text: String?, color: Int, drawIconAndBorder: Boolean) {
        bidCountStateRenderer.setText(text ?: "")
        bidCountStateRenderer.setColor(color)
        bidCountStateRenderer.setDrawIconAndBorder(drawIconAndBorder)
        invalidate()
    }

    /**
     * Runs on a background task after a gem icon has loaded. hasGems is checked before and again
     * inside gemLock, together with the asset id, so a load from an earlier bind is dropped.
     */
    private fun updateGemIcon(assetId: String?, bitmapToBeDrawn: Bitmap, gemInfo: GemIconInfo) {
        if (!hasGems) {
            return
        }
        synchronized(gemLock) {
            if (assetId != this.assetId) {
                return
            }
            if (!hasGems) {
                return
            }
            // Copies the loaded bitmap, unscaled and at the top-left, into the pooled bitmap for
            // this gem, then marks it ready.
            val canvas = Canvas(gemInfo.bitmap)
            gemInfo.bitmap.eraseColor(0)
            canvas.drawBitmap(bitmapToBeDrawn, 0.0f, 0.0f, gemBitmapPaint)
            gemInfo.ready = true
        }
        launchOnMain {
            invalidate()
        }
    }

    /**
     * The icon fills the width and the icon area's height, less the fold extra height when there
     * is fold text. When there is a price line, the fold chip (or the remark chip when there is no
     * fold) is placed at the right and centered vertically in the price line's band at the bottom.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val viewWidth = r - l
        val originalHeight = viewWidth * 2 / 3
        val iconHeight = if (!foldText.isNullOrBlank()) originalHeight - foldInfo.extraHeight else originalHeight
        iconView.layout(0, 0, viewWidth, iconHeight)
        if (includingPriceLine) {
            if (!foldText.isNullOrBlank()) {
                val foldWidth = foldInfo.measureWidth()
                val foldHeight = foldInfo.measureHeight()
                val metrics = priceFontMetrics
                // Half the height left over in the price band goes below the chip. For example, a
                // 26 px band and an 18 px chip give an offset of 4, so the chip ends 4 px above
                // the view's bottom.
                val offset = ((metrics.bottom - metrics.top + linePadding * 2 - foldHeight) / 2).toInt()
                foldInfo.binding.root.layout(
                    viewWidth - foldWidth,
                    extraLinesHeight.get() + originalHeight - offset - foldHeight,
                    viewWidth,
                    originalHeight + extraLinesHeight.get() - offset
                )
                // The chip's hit rect is valid only after layout, so the touch delegate is rebuilt
                // here each time.
                foldInfo.applyTouchDelegate()
            } else if (!remarkText.isNullOrBlank()) {
                val remarkWidth = remarkInfo.measureWidth(viewWidth, pricePaint.measureText(priceText))
                val remarkHeight = remarkInfo.measureHeight()
                val metrics = priceFontMetrics
                val offset = ((metrics.bottom - metrics.top + linePadding * 2 - remarkHeight) / 2).toInt()
                remarkInfo.binding.root.layout(
                    viewWidth - remarkWidth,
                    extraLinesHeight.get() + originalHeight - remarkHeight - offset,
                    viewWidth,
                    originalHeight + extraLinesHeight.get() - offset
                )
                remarkInfo.applyTouchDelegate()
            }
        }
    }

    /**
     * The width comes from the spec's size whatever its mode. The height is always two thirds of
     * the width plus extraLinesHeight, and the height spec is ignored. The icon and the chips are
     * measured EXACTLY.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = View.MeasureSpec.getSize(widthMeasureSpec)
        val originalHeight = size * 2 / 3
        val iconHeight = if (!foldText.isNullOrBlank()) originalHeight - foldInfo.extraHeight else originalHeight
        iconView.measure(
            View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(iconHeight, View.MeasureSpec.EXACTLY)
        )
        val measuredHeight = originalHeight + extraLinesHeight.get()
        if (includingPriceLine) {
            if (!foldText.isNullOrBlank()) {
                foldInfo.measure()
            } else if (!remarkText.isNullOrBlank()) {
                remarkInfo.measure(size, pricePaint.measureText(priceText))
            }
        }
        setMeasuredDimension(size, measuredHeight)
        // Places the bid-count renderer on the price's vertical center for this height.
        bidCountStateRenderer.layout(size, getPriceCenterY(measuredHeight))
    }

    /**
     * Renders the name line into nameBitmap on a background task, under nameLock. The render goes
     * ahead only if the captured arguments still equal the current fields, so a newer set wins.
     * The name-tag pill, when present, is drawn at the left, and the name follows after a 2 dp
     * gap.
     */
    fun updateName(name: String, color: Int, nameTag: String) {
        nameReady = false
        launchInBackground {
            val drawn = synchronized(nameLock) {
                if (name == nameText && color == nameColor && nameTag == nameTagText) {
                    nameBitmap.get().eraseColor(0)
                    val gap = resources.dpF(2.0f)
                    val hasNameTag = !nameTag.isNullOrBlank()
                    if (hasNameTag) {
                        nameTagDrawable.setText(nameTag)
                        nameTagDrawable.setBounds(0, 0, nameTagDrawable.intrinsicWidth, nameTagDrawable.intrinsicHeight)
                        nameTagDrawable.draw(nameCanvas.get())
                    }
                    val left = if (hasNameTag) nameTagDrawable.intrinsicWidth + gap else 0.0f
                    // A baseline of −top puts the top of the font box at the bitmap's top edge.
                    nameCanvas.get().drawText(nameText, left, -nameFontMetrics.get().top, namePaint.get())
                    nameReady = true
                    true
                } else {
                    false
                }
            }
            if (drawn) {
                runOnMain {
                    // The invalidate on the main thread checks only the name and color, not the
                    // tag text.
                    if (name == nameText && color == nameColor) {
                        invalidate()
                    }
                }
            }
        }
    }

    /**
     * The first call of each bind paints the background, the label (faded where needed), the
     * rainbow and the wear marker. Every call then paints the stickers that have loaded since the
     * last call and clears their slots. Stickers run from the right, so index 0 is the rightmost.
     * Results from an earlier bind are dropped by the asset-id check inside wearLock.
     */
    private fun updateWearBlock(
        assetId: String?,
        stickerIcons: MutableList<StickerIconInfo?>,
        enableStickers: Boolean = true
    ) {
        if (!hasWearBlock) {
            return
        }
        synchronized(wearLock) {
            if (assetId != this.assetId) {
                return
            }
            if (!hasWearBlock) {
                return
            }
            val size = stickerIcons.size
            val blockHeight = wearBlockHeight
            val canvasValue = wearCanvas
            val wear = wearValue
            if (!wearBlockDrawn) {
                wearBitmap.get().eraseColor(wearBgColor)
                val text = wearBlockText
                if (text != null) {
                    // The label may run only up to the space left of all sticker slots, loaded or
                    // not.
                    val textRight = expectedWidth - max(0, (stickerIconSize + stickerIconSpacing) * size)
                    val metrics = wearFontMetrics
                    val top = metrics.top
                    val bottom = metrics.bottom
                    val heightF = blockHeight.toFloat()
                    val two = 2f
                    val baseline = heightF - (heightF - (bottom - top)) / two - bottom
                    val textWidth = wearTextPaint.measureText(text)
                    val paint = wearTextPaint
                    // There is no fade when no sticker slots exist and either stickers are enabled
                    // or the label plus padding on both sides fits the width. Otherwise the label
                    // fades out toward textRight.
                    if (textRight == expectedWidth &&
                        (enableStickers || !(textWidth + wearTextPaddingLeft * two > expectedWidth))
                    ) {
                        paint.shader = null
                    } else {
                        // Fade the text out before the sticker icons
                        val gradient = wearFadeGradient
                        if (gradient == null) {
                            val rightF = textRight.toFloat()
                            // For example, with textRight at 232 and a fade of 24 px, the middle
                            // stop is at 208 / 232 ≈ 0.897.
                            val positions = floatArrayOf(0.0f, (textRight - wearFadeWidth) / rightF, 1.0f)
                            val newGradient = LinearGradient(
                                0.0f, 0.0f, rightF, 0.0f, wearFadeColors, positions, Shader.TileMode.CLAMP
                            )
                            paint.shader = newGradient
                            wearFadeGradient = newGradient
                        } else {
                            paint.shader = gradient
                        }
                    }
                    canvasValue.get().drawText(text, wearTextPaddingLeft, baseline, paint)
                }
                if (hasWearRainbow && wear != null) {
                    val bitmap = rainbowBitmap
                    val canvas = canvasValue.get()
                    val save = canvas.save()
                    val blockHeightF = blockHeight.toFloat()
                    canvas.translate(0.0f, blockHeightF)
                    // Scales the 100 px bitmap row to the full width, and its height to the band
                    // height, so one unit rect fills the band.
                    canvas.scale(widthValue.get() / bitmap.width, rainbowScaleY)
                    canvas.drawRect(0.0f, 0.0f, bitmap.width.toFloat(), 1.0f, rainbowPaint)
                    canvas.restoreToCount(save)
                    // Maps the wear linearly across the width. For example, a wear of 0.25 on 320
                    // px puts the marker at x 80.
                    val markerX = widthValue.get() * wear
                    canvas.withTranslation(markerX, blockHeightF) {
                        drawPath(wearMarkerPath, wearMarkerPaint)
                    }
                }
                wearBlockDrawn = true
            }
            if (size > 0 && enableStickers) {
                val spacing = stickerIconSpacing
                val metrics = stickerWearFontMetrics
                val top = metrics.top
                val bottom = metrics.bottom
                val iconTop = (blockHeight - stickerIconSize).toFloat()
                // Centers the wear-percentage font box in the space above the sticker icons.
                val baseline = iconTop - (iconTop - (bottom - top)) / 2 - bottom
                for (index in 0 until size) {
                    val sticker = stickerIcons[index] ?: continue
                    stickerIcons[index] = null
                    val isBlankPatch = allPatches && sticker.wearPercentage.isNullOrBlank()
                    val offsetX = if (isBlankPatch) patchOffsetX.toInt() else 0
                    val offsetY = if (isBlankPatch) patchOffsetY.toInt() else 0
                    val widthF = widthValue.get()
                    val iconSize = stickerIconSize
                    // Each index moves one icon plus spacing further left from the right edge. For
                    // example, with a width of 300, an icon of 30 and spacing 4, index 0 starts at
                    // 266 and index 1 at 232. Blank patches move a further patchOffsetX to the
                    // left.
                    val left = widthF - index * (iconSize + spacing) - offsetX - iconSize - spacing
                    val centerX = iconSize / 2 + left
                    stickerPaint.alpha = sticker.alpha
                    if (!sticker.wearPercentage.isNullOrBlank()) {
                        canvasValue.get().drawText(sticker.wearPercentage, centerX, baseline, stickerWearPaint)
                    }
                    canvasValue.get().drawBitmap(sticker.bitmap, left, iconTop - offsetY, stickerPaint)
                }
            }
        }
        launchOnMain {
            invalidate()
        }
    }

    /**
     * Registers the value for updateWearBlock's sibling, updateExpectedWidth, to reset. With
     * autoRecreate true, the value is rebuilt right after each reset. It must be called only after
     * resettables is initialized.
     */
    fun <T> resettable(autoRecreate: Boolean = true, generator: () -> T): ResettableValue<T> {
        val value = ResettableValue { generator() }
        resettables.add(value to autoRecreate)
        return value
    }

    /**
     * The first call inflates the fold chip if it does not exist yet.
     */
    fun setOnFoldClick(onClick: () -> Unit) {
        foldInfo.setOnClick { onClick() }
    }

    fun setOnRemarkClick(onClick: () -> Unit) {
        remarkInfo.setOnClick { onClick() }
    }

    companion object {
        /**
         * One 100 × 1 gradient from green to yellow to red, shared by all instances and stretched
         * by each rainbow paint.
         */
        private val rainbowBitmap: Bitmap by unsyncLazy {
            val colors = intArrayOf(Color.GREEN, Color.YELLOW, Color.RED)
            val bitmap = Bitmap.createBitmap(100, 1, Bitmap.Config.ARGB_8888)
            val paint = Paint()
            paint.shader = LinearGradient(0.0f, 0.0f, 100.0f, 0.0f, colors, null, Shader.TileMode.CLAMP)
            Canvas(bitmap).drawRect(0.0f, 0.0f, 100.0f, 1.0f, paint)
            bitmap
        }

        fun getColumnCount(context: Context, thumbnailMode: Boolean = false): Int {
            return GridLayouts.columnCount(context, thumbnailMode)
        }

        /**
         * Uses the same arithmetic as onMeasure: two thirds of the width plus the name and price
         * lines. For example, a width of 300 gives 200 plus the line heights.
         */
        fun getExpectedHeight(
            context: Context,
            thumbnailMode: Boolean = false,
            givenWidth: Int? = null,
            includingNameLine: Boolean = true,
            includingPriceLine: Boolean = true
        ): Int {
            val resources = context.resources
            val width = givenWidth ?: getExpectedWidth(context, thumbnailMode)
            val nameMetrics = TextMetrics.fontMetricsOf(resources.dp(12))
            val priceMetrics = TextMetrics.fontMetricsOf(resources.dp(13))
            val padding = resources.dp(4)
            val extraHeight = (if (includingNameLine) (nameMetrics.bottom - nameMetrics.top).toInt() + padding else 0) +
                (if (includingPriceLine) (priceMetrics.bottom - priceMetrics.top).toInt() + padding * 2 else 0)
            return width * 2 / 3 + extraHeight
        }

        /**
         * The screen is split into columns, with grid spacing at the outer edge and between them.
         * For example, a 1080 px screen, spacing of 24 and 3 columns give (1080 − 24) / 3 − 24 =
         * 328.
         */
        fun getExpectedWidth(context: Context, thumbnailMode: Boolean = false): Int {
            val screenWidth = screenWidth(context)
            val spacing = context.resources.getDimensionPixelSize(R.dimen.grid_spacing)
            return (screenWidth - spacing) / getColumnCount(context, thumbnailMode) - spacing
        }

        fun preload(assetInfo: AssetInfo) {
            assetInfo.assetId
            assetInfo.wearText
            assetInfo.wearTextWithPrefix
        }
    }

    /**
     * Manages the fold chip, which is inflated into the AssetView on first use of binding, and the
     * two lines drawn between the shortened icon and the icon area's bottom.
     */
    data class FoldInfo(
        val assetView: AssetView,
        val layoutInflater: LayoutInflater,
        val resources: Resources
    ) {
        private var foldText: String? = null

        val binding: AssetViewFoldBinding by lazy {
            val binding = AssetViewFoldBinding.inflate(layoutInflater, assetView, true)
            binding.fold.setDrawables(left = foldIcon)
            binding
        }

        private val root: AppCompatTextView by lazy { binding.root }

        private val lineHeight = resources.dp(4)
        private val lineGap = resources.dp(1)
        private val topLineInset = resources.dp(4)
        private val bottomLineInset = resources.dp(8)
        /**
         * Two line heights plus two gaps. The icon area loses this much height when there is fold
         * text; for example, at density 3 it is 12 × 2 + 3 × 2 = 30 px.
         */
        val extraHeight = lineHeight * 2 + lineGap * 2
        private val touchExpand = resources.dp(4)

        val topLinePaint: Paint by unsyncLazy {
            assetView.paint(assetView.colorOf(R.color.text_secondary))
        }

        val bottomLinePaint: Paint by unsyncLazy {
            assetView.paint(assetView.colorOf(R.color.fold_line))
        }

        private val foldIcon: Drawable by unsyncLazy {
            val drawable = resources.getDrawableCompat(R.drawable.ic_fold).mutate()
            drawable.setTintCompat(resources.getColorCompat(R.color.text_secondary))
            drawable
        }

        val foldArrow: Drawable by unsyncLazy {
            val drawable = resources.getDrawableCompat(R.drawable.ic_fold_arrow).mutate()
            drawable.setTint(resources.getColorCompat(R.color.text_secondary))
            drawable
        }

        val foldCheckedIcon: Drawable by unsyncLazy {
            val drawable = resources.getDrawableCompat(R.drawable.ic_fold_checked).mutate()
            drawable.setTint(resources.getColorCompat(R.color.highlight))
            drawable
        }

        val foldArrowChecked: Drawable by unsyncLazy {
            val drawable = resources.getDrawableCompat(R.drawable.ic_fold_arrow_checked).mutate()
            drawable.setTint(resources.getColorCompat(R.color.highlight))
            drawable
        }

        val checkedBackground: ShapeDrawable by unsyncLazy {
            RoundRectDrawables.create(resources.getColorCompat(R.color.fold_checked_bg), resources.getDimension(R.dimen.corner_radius))
        }

        val background: ShapeDrawable by unsyncLazy {
            RoundRectDrawables.create(resources.getColorCompat(R.color.fold_bg), resources.getDimension(R.dimen.corner_radius))
        }

        /**
         * Built from the chip's hit rect on each use, which happens in onLayout after the chip is
         * placed. The touch area grows left, up and down, but not right.
         */
        val touchDelegate: TouchDelegate
            get() {
                val rect = Rect()
                root.getHitRect(rect)
                rect.left -= touchExpand
                rect.top -= touchExpand
                rect.bottom += touchExpand
                return TouchDelegate(rect, root)
            }

        /**
         * The chip height is the font box of the fold text plus its top and bottom padding,
         * truncated.
         */
        fun measureHeight(): Int {
            val fold = binding.fold
            val fontMetrics = fold.paint.fontMetrics
            return (fontMetrics.bottom - fontMetrics.top + fold.paddingBottom + fold.paddingTop).toInt()
        }

        /**
         * The text width plus the start and end padding, two drawable paddings, and the widths of
         * the unchecked icon and arrow. The same width is used when the checked icons are shown.
         */
        fun measureWidth(): Int {
            val fold = binding.fold
            val paint = fold.paint
            val text = foldText
            return paint.measureText(text ?: "").roundToInt() + fold.paddingStart + fold.paddingEnd +
                fold.compoundDrawablePadding * 2 + foldIcon.intrinsicWidth + foldArrow.intrinsicWidth
        }

        /**
         * The top line runs lineGap below the shortened icon, and the bottom line ends at the icon
         * area's bottom edge, with a larger inset.
         */
        fun draw(canvas: Canvas, iconBottom: Int, viewWidth: Int, originalHeight: Int) {
            val text = foldText
            if (!text.isNullOrBlank()) {
                val topLine = Rect(topLineInset, iconBottom + lineGap, viewWidth - topLineInset, iconBottom + lineGap + lineHeight)
                val bottomLine = Rect(bottomLineInset, originalHeight - lineHeight, viewWidth - bottomLineInset, originalHeight)
                canvas.drawRect(topLine, topLinePaint)
                canvas.drawRect(bottomLine, bottomLinePaint)
            }
        }

        fun measure() {
            val width = measureWidth()
            val height = measureHeight()
            binding.root.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
        }

        /**
         * The view holds a single touch delegate, so whichever chip applied it last wins. onLayout
         * applies it for only one chip.
         */
        fun applyTouchDelegate() {
            assetView.touchDelegate = touchDelegate
        }

        /**
         * Shows and enables the chip, or hides and disables it for null or blank text. It also
         * styles the chip by the view's checked state at the moment of the call. Layout is
         * requested unless a batch update is running, because the icon height and the chip size
         * depend on this text.
         */
        fun setText(value: String?) {
            if (value != null && !value.isBlank()) {
                binding.root.show()
                binding.root.isEnabled = true
                if (assetView.checked) {
                    binding.fold.setDrawables(left = foldCheckedIcon, right = foldArrowChecked)
                    binding.fold.setTextColor(resources.getColorCompat(R.color.highlight))
                    binding.fold.background = checkedBackground
                } else {
                    binding.fold.setDrawables(left = foldIcon, right = foldArrow)
                    binding.fold.setTextColor(resources.getColorCompat(R.color.text_secondary))
                    binding.fold.background = background
                }
                binding.fold.text = value
            } else {
                binding.root.hide()
                binding.root.isEnabled = false
            }
            foldText = value
            if (!assetView.duringUpdate) {
                assetView.requestLayout()
            }
        }

        fun setOnClick(onClick: () -> Unit) {
            binding.root.setClickAction { onClick() }
        }

        fun update(text: String?) {
            setText(text)
        }
    }

    /**
     * ready becomes true once updateGemIcon has painted the loaded icon into bitmap; until then
     * drawGems draws only the border.
     */
    data class GemIconInfo(
        val id: String,
        val bitmap: Bitmap,
        val gem: AssetExtraGem,
        var ready: Boolean = false
    )

    /**
     * Bundles the price-drop badge's paint and sizes. init gives the icon its bounds once, and
     * drawPriceDrop only translates the canvas.
     */
    data class PriceDropSpecs(
        val paint: Paint,
        val fontMetrics: Paint.FontMetrics,
        val bgColor: Int,
        val fgColor: Int,
        val marginLeft: Int,
        val paddingH: Int,
        val paddingV: Int,
        val bgCornerRadius: Float,
        val drawableLeft: Drawable,
        val drawableLeftWidth: Int,
        val drawableLeftHeight: Int
    ) {
        init {
            drawableLeft.setBounds(0, 0, drawableLeftWidth, drawableLeftHeight)
        }
    }

    /**
     * Caches the suffix's text bounds until the text changes. A null or empty text gives an empty
     * rect. The paint's size is fixed, so the cache depends only on the text.
     */
    data class PriceSuffixSpecs(val paint: Paint, val marginLeft: Int) {
        var text: String? = null
            set(value) {
                val changed = field != value
                field = value
                if (changed) {
                    boundsValid = false
                }
            }

        private var boundsValid = false
        private val boundsRect = Rect()

        val bounds: Rect
            get() {
                if (boundsValid) {
                    return boundsRect
                }
                val current = text
                if (current != null && current.isNotEmpty()) {
                    paint.getTextBounds(current, 0, current.length, boundsRect)
                    boundsValid = true
                    return boundsRect
                }
                boundsRect.set(0, 0, 0, 0)
                boundsValid = true
                return boundsRect
            }
    }

    // Caches the price text bounds until the price text changes
    class PriceTextBounds {
        private var valid = false
        private val bounds = Rect()

        fun invalidate() {
            valid = false
        }

        /**
         * Once valid, it returns the cached rect and ignores priceText, so the owner must call
         * invalidate when the text changes, as the priceText setter does.
         */
        fun get(pricePaint: Paint, priceText: String): Rect {
            if (!valid) {
                pricePaint.getTextBounds(priceText, 0, priceText.length, bounds)
                valid = true
            }
            return bounds
        }
    }

    /**
     * Manages the remark chip, which is inflated into the AssetView on first use of binding,
     * together with its size rules and the enlarged touch area.
     */
    data class RemarkInfo(
        val assetView: AssetView,
        val layoutInflater: LayoutInflater,
        val resources: Resources
    ) {
        private var remarkText: String? = null

        /**
         * Inflates the chip attached to the AssetView, which then lays it out in onLayout.
         */
        val binding: AssetViewRemarkBinding by lazy {
            AssetViewRemarkBinding.inflate(layoutInflater, assetView, true)
        }

        val paddingH: Int by lazy { binding.root.paddingStart + binding.root.paddingEnd }

        val paddingV: Int by lazy { binding.root.paddingBottom + binding.root.paddingTop }

        val marginLeft: Int by lazy { resources.dp(8) }

        private val touchExpandV: Int by lazy { resources.dp(4) }

        private val touchExpandLeft: Int by lazy { resources.dp(8) }

        val touchDelegate: TouchDelegate
            get() {
                val rect = Rect()
                binding.root.getHitRect(rect)
                rect.left -= touchExpandLeft
                rect.top -= touchExpandV
                rect.bottom += touchExpandV
                return TouchDelegate(rect, binding.root)
            }

        /**
         * The chip gets the width left after the price and a margin, but never less than the width
         * of the minimum sample text. For example, with a total of 300, a price of 120 and a
         * margin of 24, 156 is available; a 200 px remark is cut to 156 unless 156 is at or below
         * the minimum.
         */
        fun measureWidth(totalWidth: Int, priceTextWidth: Float): Int {
            val available = totalWidth - priceTextWidth - marginLeft
            val remark = binding.remarkText
            val paint = remark.paint
            val text = remarkText
            var width = paint.measureText(text ?: "").roundToInt() + paddingH
            val minWidth = remark.paint.measureText(resources.getString(R.string.remark_min_text)).roundToInt() + paddingH
            if (!(width <= available)) {
                width = if (available <= minWidth) {
                    minWidth
                } else {
                    available.toInt()
                }
            }
            return width
        }

        fun measureHeight(): Int {
            val remark = binding.remarkText
            val fontMetrics = remark.paint.fontMetrics
            return (fontMetrics.bottom - fontMetrics.top).roundToInt() + paddingV
        }

        fun measure(totalWidth: Int, priceTextWidth: Float) {
            val width = measureWidth(totalWidth, priceTextWidth)
            val height = measureHeight()
            binding.root.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
        }

        fun applyTouchDelegate() {
            assetView.touchDelegate = touchDelegate
        }

        fun setOnClick(onClick: () -> Unit) {
            binding.root.setClickAction { onClick() }
        }

        fun setText(value: String?) {
            if (value != null && !value.isBlank()) {
                binding.root.show()
                binding.root.isEnabled = true
                binding.remarkText.text = value
            } else {
                binding.root.hide()
                binding.root.isEnabled = false
            }
            remarkText = value
            if (!assetView.duringUpdate) {
                assetView.requestLayout()
            }
        }

        fun update(text: String?) {
            setText(text)
        }
    }

    /**
     * Sizes and shapes for the ribbon. Its background and fold triangle share foldColor, and its
     * text is white at 9 dp.
     */
    class RibbonSpecs(resources: Resources) {
        val textColor = Color.WHITE
        val paddingV = resources.dp(1)
        val paddingH = resources.dp(3)
        val overhangX = resources.dpRounded(4.5f)
        val overhangY = resources.dpRounded(4.2f)
        private val foldDepth: Float = resources.dpRounded(3.0f).toFloat()
        val foldColor = -3079139

        val background: Drawable by unsyncLazy {
            GradientDrawable().apply { setColor(foldColor) }
        }

        val paint: Paint by lazy {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = textColor
                textSize = resources.dpF(9.0f)
            }
        }

        // Small triangle below the ribbon's right end
        val foldPath: Path by lazy {
            val path = Path()
            // A right triangle with its corner at the origin: overhangX along the top edge and
            // foldDepth down the left edge.
            path.fillType = Path.FillType.EVEN_ODD
            path.moveTo(0.0f, 0.0f)
            path.lineTo(overhangX.toFloat(), 0.0f)
            path.lineTo(0.0f, foldDepth)
            path.close()
            path
        }

        val fontMetrics: Paint.FontMetrics = paint.fontMetrics
    }

    /**
     * One loaded sticker waiting in its slot to be painted into the wear block. A blank
     * wearPercentage means no text above the icon.
     */
    data class StickerIconInfo(
        val bitmap: Bitmap,
        val alpha: Int,
        val wearPercentage: String
    )

    /**
     * Sizes, rects and paints for the sticker premium pill. drawStickerPremium refills the two
     * rects on every draw.
     */
    data class StickerPremiumInfo(
        val res: Resources,
        val stickerPremiumMarginV: Int = res.dp(2),
        val stickerPremiumMargin: Int = res.dp(4),
        val stickerPremiumDrawablePadding: Int = res.dp(1),
        val stickerPremiumTextPadding: Int = res.dp(3),
        val stickerPremiumIconSize: Int = res.dp(8),
        val stickerPremiumIconRectF: Rect = Rect(),
        val stickerPremiumTextRectF: RectF = RectF(),
        val stickerPremiumBgPaint: Paint,
        val stickerPremiumTextPaint: Paint,
        val stickerDrawable: Drawable
    )
}

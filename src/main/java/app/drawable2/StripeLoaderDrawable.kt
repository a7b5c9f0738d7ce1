/*
 * Draws a centered row of slanted stripes as a progress indicator, each shown as an outline, with
 * a highlight that cross-fades from one stripe to the next as phase grows. setBounds rebuilds the
 * outline and fill paths only when the height changes. draw reuses those paths, translating and
 * skewing the canvas for each stripe. Callers animate it by setting phase and dotCount, both of
 * which invalidate.
 */
package app.drawable2

import app.util.PaintFactory
import app.util.dpFloatToPx
import util.dpToPx
import extensions.getColorCompat
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.core.graphics.withSkew
import androidx.core.graphics.withTranslation
import app.resources.ColorRes

class StripeLoaderDrawable(res: Resources) : Drawable() {

    // 高亮位置：整数部分为当前点的序号，小数部分为向下一个点过渡的比例。
    var phase: Float = 0f
        set(value) {
            field = value
            invalidateSelf()
        }

    // 点的数量
    var dotCount: Int = 0
        set(value) {
            field = value
            invalidateSelf()
        }

    // 高宽比（条纹宽度 = 高度 / 该值）
    private val heightRatio: Float = .8f

    // 倾斜比例
    private val skewAngle: Float = -0.5f

    // 条纹间距
    private val dotSpacing: Int = res.dpToPx(6)

    /**
     * Outline thickness in pixels, at least 1 so the ring never vanishes on low-density screens.
     */
    private var strokeGap: Int = res.dpFloatToPx(0.5f).coerceAtLeast(1)

    // 底色 & 高亮色
    private val baseColor: Int = 0xFF979797.toInt()
    private val activeColor: Int = res.getColorCompat(ColorRes.indicatorActive)

    // 路径与画笔
    private val backgroundPath = Path().apply { fillType = Path.FillType.INVERSE_EVEN_ODD }
    private val backgroundPaint = PaintFactory.createPaint(this,baseColor)

    private val activePath = Path().apply { fillType = Path.FillType.EVEN_ODD }
    private val activePaint = PaintFactory.createPaint(this,activeColor)

    /**
     * Stripe width in pixels, cached together with the height it was derived from.
     */
    private var stripeStep = 0
    private var lastHeight = 0

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        updatePaths()
    }

    private fun updatePaths() {
        val b = bounds
        val h = b.bottom - b.top
        // The paths depend only on height, so width-only changes reuse them.
        if (h == lastHeight) return
        lastHeight = h

        // 由高度推算条纹宽度
        stripeStep = (h / heightRatio).toInt()

        // The paths are built around a local origin at the stripe's center; e.g. h 20 gives
        // stripeStep 25, x from -12 to 13 and y from -10 to 10.
        val midY = (h / 2).toFloat()
        val topY = -midY
        val bottomY = h - midY

        val halfStep = (stripeStep / 2).toFloat()
        val stripeWidth = stripeStep - halfStep
        val leftX = -halfStep
        val rightX = stripeWidth

        // The outer rect plus an inner rect inset by strokeGap, under even-odd fill, leaves only a
        // ring of that thickness.
        backgroundPath.apply {
            rewind()
            fillType = Path.FillType.EVEN_ODD
            moveTo(leftX, topY)
            lineTo(rightX, topY)
            lineTo(rightX, bottomY)
            lineTo(leftX, bottomY)
            close()
            moveTo(leftX + strokeGap, topY + strokeGap)
            lineTo(rightX - strokeGap, topY + strokeGap)
            lineTo(rightX - strokeGap, bottomY - strokeGap)
            lineTo(leftX + strokeGap, bottomY - strokeGap)
            close()
        }

        // The highlight is the full rect, painted over the ring.
        activePath.apply {
            rewind()
            moveTo(leftX, topY)
            lineTo(rightX, topY)
            lineTo(rightX, bottomY)
            lineTo(leftX, bottomY)
            close()
        }
    }

    override fun draw(canvas: Canvas) {
        // Nothing is drawn for fewer than two stripes.
        if (dotCount <= 1) return

        val width = stripeStep
        val gap = dotSpacing
        val spacing = width + gap

        // The row width has no gap after the last stripe: 5 stripes of 25 with a gap of 6 give
        // 149.
        val totalW = dotCount * spacing - gap
        // Adds half a stripe because each path is centered on its own origin.
        val startX = ((bounds.width() - totalW) / 2 + stripeStep / 2).toFloat()
        val centerY = (lastHeight / 2).toFloat()

        // 计算当前高亮点序号与过渡比例
        val stepsBack = phase.toInt() % dotCount
        // E.g. phase 7.25 with 5 stripes highlights stripe 2 at alpha 191 and stripe 3 at 63;
        // phase 4.5 splits the highlight between stripe 4 and stripe 0 through the modulo.
        val frac = phase - phase.toInt()

        canvas.withTranslation(startX, centerY) {
            var dx = 0f
            for (i in 0 until dotCount) {
                withTranslation(dx, 0f) {
                    // The skew shears x by -0.5 times y about the row center, so tops lean right
                    // and bottoms lean left while the stripe stays centered.
                    withSkew(skewAngle, 0f) {
                        drawPath(backgroundPath, backgroundPaint)
                        if (i == stepsBack) {
                            // activePaint is shared, so its alpha is set before each highlight
                            // draw.
                            activePaint.alpha = ((1 - frac) * 255).toInt()
                            drawPath(activePath, activePaint)
                        } else if (i == (stepsBack + 1) % dotCount) {
                            activePaint.alpha = (frac * 255).toInt()
                            drawPath(activePath, activePaint)
                        }
                    }
                }
                dx += spacing
            }
        }
    }
}

/*
 * Draws a wrapped drawable with a burst of particles flying outward from its centre. start() gives
 * each particle a random angle and start radius, and it resets the clock. The next draw() records
 * the start time. Each frame then scales the base drawable by a path interpolator, places the
 * particles along their angles, fades them, and calls invalidateSelf() until the duration has
 * passed. Until start(true) is called, draw() paints only the base at full size. The factory
 * functions build preset configurations from resources.
 */
package app.drawable2

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.animation.Interpolator
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.withScale
import androidx.core.graphics.withTranslation
import androidx.core.view.animation.PathInterpolatorCompat
import app.resources.ColorRes
import resources.DrawableIds
import app.util.PaintFactory
import util.dpToPx
import extensions.getColorCompat
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class ParticleDrawable(
    private val base: Drawable,
    private val range: Float,
    private val particleSize: Float,
    private val particleColor: Int,
    private val duration: Long = 300,
    particleCount: Int,
    private val particleBitmap: Bitmap? = null
) : Drawable() {

    /**
     * The particles are created once with zero values and are filled in by start(), so their
     * number is fixed at construction.
     */
    private val particles = (1..particleCount).map { Particle(0.0, 0f, 0f, 0f) }

    private val paint = PaintFactory.createPaint(this, particleColor)

    private val particleRadius: Float = particleSize / 2f

    private val matrix = Matrix()

    /**
     * The interpolator is built from the provider object the first time it is used.
     */
    private val interpolator by lazy(PathInterpolatorProvider)

    private var maxDistance: Float = 0f
    private var startTime: Long = 0
    private var animate: Boolean = false

    fun start(animate: Boolean) {
        // Send every particle off in a random direction from a random start distance
        particles.forEach {
            with(it) {
                angle = Math.random() * Math.PI * 2.0
                sine = sin(angle).toFloat()
                cosine = cos(angle).toFloat()
                startRadius = Math.random().toFloat()
            }
        }
        // maxDistance is the largest start radius, a value in [0, 1). With zero particles it is 0.
        maxDistance = particles.map { it.startRadius }.maxOrNull() ?: 0f
        // A negative value tells draw() to read the clock on its next call, so the animation
        // starts at the first frame drawn after start().
        startTime = Long.MIN_VALUE
        this.animate = animate
    }

    override fun draw(canvas: Canvas) {
        if (startTime < 0) {
            startTime = SystemClock.elapsedRealtime()
        }
        val currentTime = (SystemClock.elapsedRealtime() - startTime).toFloat()
        // Example with duration 1000 and 650 ms elapsed: interpolatedTime is 0.65,
        // linearCurrentTick is 0.35 and currentTick is 0.35^0.3, about 0.73. For the first 30% of
        // the duration currentTick is 0.
        val interpolatedTime = currentTime / duration
        val linearCurrentTick = max(0.0, interpolatedTime.toDouble() - 0.3)
        val currentTick = linearCurrentTick.pow(0.3).toFloat()
        // Without animation the base is drawn at its normal size.
        val scaledFactor = if (animate) interpolator.getInterpolation(interpolatedTime) else 1f

        val bounds = bounds
        val width = bounds.width()
        val height = bounds.height()
        val halfWidth = width / 2
        val halfHeight = height / 2
        val cx = bounds.left + halfWidth.toFloat()
        val cy = bounds.top + halfHeight.toFloat()
        canvas.withTranslation(cx, cy) {
            canvas.withScale(scaledFactor, scaledFactor, 0f, 0f) {
                // The bounds are centred on the origin after translation, so scaling about (0,0)
                // grows the base from its centre. width - halfWidth keeps odd sizes whole, so
                // width 5 gives -2 to 3.
                this@ParticleDrawable.base.setBounds(-halfWidth, -halfHeight, width - halfWidth, height - halfHeight)
                this@ParticleDrawable.base.draw(this@withTranslation)
            }
            if (interpolatedTime < 1f && animate) {
                val maxPosition = max(width, height) / 2
                for (p in particles) {
                    // Example with range 1.8, maxDistance 0.9, startRadius 0.6 and tick 0.73: (0.3
                    // + 1.35 × 0.73) × maxPosition is about 1.29 × maxPosition. Because
                    // maxPosition is half the larger side, particles travel past the bounds.
                    val distance = (p.startRadius / 2f + (range - (maxDistance) / 2f) * currentTick) * maxPosition
                    val x = p.cosine * distance
                    val y = p.sine * distance
                    // Particles fade out towards the end of the animation
                    val alphaF = if (currentTick == 0f) 0f else {
                        // While currentTick is 0 the particles are invisible. Afterwards alpha
                        // stays at 1 until interpolatedTime is about 0.49, because 1.4 ×
                        // sqrt(0.51) ≈ 1, and then it falls to 0 at the end.
                        min(1f, sqrt(1.0 - interpolatedTime.toDouble()).toFloat() * 1.4f)
                    }
                    paint.alpha = (alphaF * 255).toInt()
                    if (particleBitmap == null) {
                        drawCircle(x, y, particleRadius, paint)
                    } else {
                        matrix.reset()
                        // The scale makes the bitmap's width equal particleSize. Pre-operations
                        // apply to the bitmap in reverse order: it is rotated, then scaled, then
                        // moved so that it is centred near (x, y).
                        val scale = particleSize / particleBitmap.width
                        matrix.preTranslate(x - particleRadius, y - particleRadius)
                        matrix.preScale(scale, scale)
                        // Converts the radian angle to degrees and adds 90, so angle π/2 gives 180
                        // degrees.
                        matrix.preRotate((p.angle / Math.PI).toFloat() * 180f + 90f)
                        drawBitmap(particleBitmap, matrix, paint)
                    }
                }
            }
        }
        // Frames keep being requested only while the animation runs. Once the duration has passed,
        // or if animate is false, the drawable stops redrawing itself.
        if (interpolatedTime < 1f && animate) {
            invalidateSelf()
        }
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getIntrinsicHeight(): Int = base.intrinsicHeight

    override fun getIntrinsicWidth(): Int = base.intrinsicWidth

    /**
     * Holds the particle's direction, with its sine and cosine cached, and its start radius as a
     * fraction. The fields are mutable so that start() can reuse the same objects.
     */
    private data class Particle(var angle: Double, var startRadius: Float, var cosine: Float, var sine: Float)

    companion object Factory {
        fun createDefault(res: Resources): ParticleDrawable {
            // The !! throws if the resource cannot be loaded.
            val drawable = ResourcesCompat.getDrawable(res, DrawableIds.drawableParticleDefault, null)!!
            val particleRadius = res.dpToPx(3).toFloat()
            val particleColor = res.getColorCompat(ColorRes.particleDefault)
            return ParticleDrawable(drawable, 1.8f, particleRadius, particleColor, 1000L, 40)
        }

        fun createWithBitmap(res: Resources): ParticleDrawable {
            val drawable = ResourcesCompat.getDrawable(res, DrawableIds.drawableParticleImage, null)!!
            val particleRadius = res.dpToPx(6).toFloat()
            val particleColor = res.getColorCompat(ColorRes.particleDefault)
            // If the resource is not a BitmapDrawable, bitmap is null and the particles are drawn
            // as circles.
            val bitmap = (ResourcesCompat.getDrawable(res, DrawableIds.drawableParticleImage, null) as? BitmapDrawable)?.bitmap
            return ParticleDrawable(drawable, 1.8f, particleRadius, particleColor, 1000L, 30, bitmap)
        }

        fun createSized(res: Resources, width: Int?, height: Int?): ParticleDrawable {
            val originalDrawable = ResourcesCompat.getDrawable(res, DrawableIds.drawableParticleSized, null)!!
            // The intrinsic size is overridden only when both width and height are given;
            // otherwise the resource's own size is used.
            val drawable = if (width != null && height != null) {
                object : DrawableWrapperCompat(originalDrawable) {
                    override fun getIntrinsicWidth() = width
                    override fun getIntrinsicHeight() = height
                }
            } else {
                originalDrawable
            }
            val particleRadius = res.dpToPx(3).toFloat()
            val particleColor = res.getColorCompat(ColorRes.particleSized)
            return ParticleDrawable(drawable, 1.8f, particleRadius, particleColor, 1000L, 40)
        }
    }

    // Overshoots to 1.5x early on, then settles back to 1x
    private object PathInterpolatorProvider : (() -> Interpolator) {
        /**
         * The path's x axis is the time fraction and its y axis the scale, starting from 0, so the
         * base grows from nothing.
         */
        override fun invoke(): Interpolator {
            val path = Path().apply {
                moveTo(0f, 0f)
                cubicTo(0f, 0.75f, 0.1f, 1.5f, 0.2f, 1.5f)
                cubicTo(0.3f, 1.5f, 0.1f, 0.1f, 1.0f, 1.0f)
            }
            return PathInterpolatorCompat.create(path)
        }
    }
}

package renderers

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.netease.buff.R
import com.netease.buff.market.model.AssetExtraKeyChain
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Draws one small key icon per key chain (or charm) attached to an asset, in a row above the
 * asset's name tag. As many icons as fit the view's width are drawn.
 */
class KeyChainIconsRenderer(context: Context, private val view: View) {

    private val density = context.resources.displayMetrics.density

    private val icon: Drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.icon_key)!!.mutate())
    private val keyChainColor = ContextCompat.getColor(context, R.color.text_secondary)
    private val charmColor = ContextCompat.getColor(context, R.color.highlight)

    /** Whether the bound asset has key chains to draw. */
    val hasIcons = AtomicBoolean(false)

    /** The gap between two icons, and between the row and what is below it. */
    val spacing: Float = 2 * density

    /** The height of the row. */
    val height: Float = 12 * density

    private var count = 0
    private var viewWidth = 0
    private var boundId: String? = null

    /**
     * Shows the key chains of the asset [uniqueId] of [appId]; [isCharm] draws them as charms
     * (highlighted). Null or empty [keyChains] clear the row.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bind(appId: String?, uniqueId: String?, keyChains: List<AssetExtraKeyChain>?, isCharm: Boolean) {
        boundId = uniqueId
        count = keyChains?.size ?: 0
        hasIcons.set(uniqueId != null && count > 0)
        DrawableCompat.setTint(icon, if (isCharm) charmColor else keyChainColor)
        view.invalidate()
    }

    fun setWidth(width: Int) {
        viewWidth = width
    }

    /** Draws the row with its top left corner at ([left], [top]). */
    fun draw(canvas: Canvas, left: Float, top: Float) {
        if (!hasIcons.get()) return
        val size = height.toInt()
        var x = left
        for (i in 0 until count) {
            if (viewWidth > 0 && x + size > viewWidth) break
            icon.setBounds(x.toInt(), top.toInt(), x.toInt() + size, top.toInt() + size)
            icon.draw(canvas)
            x += size + spacing
        }
    }
}

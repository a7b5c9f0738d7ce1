package app.floating

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * The floating bubble kept over every page: an icon with a small count badge, at the end edge of
 * the screen. [FloatingViewManager] carries it from page to page; [FloatingViewManager2] holds the
 * one instance.
 */
class FloatingView : FloatingViewManager() {

    override val contentViewId: Int = View.generateViewId()

    override val floatingViewId: Int = View.generateViewId()

    override val imageViewId: Int = View.generateViewId()

    /** The bubble the user taps. */
    val itemView: View get() = contentView.findViewById(floatingViewId)

    /** The icon of the bubble. */
    val iconView: ImageView get() = contentView.findViewById(iconViewId)

    /** The count badge; null until the content is built. */
    val countView: TextView? get() = contentView.findViewById(countViewId)

    private val iconViewId: Int = View.generateViewId()

    private val countViewId: Int = View.generateViewId()

    override fun createContentView(): View {
        val context = application
        val density = context.resources.displayMetrics.density
        val size = (BUBBLE_DP * density).toInt()
        val bubble = FrameLayout(context).apply {
            id = floatingViewId
            addView(ImageView(context).apply { id = iconViewId }, FrameLayout.LayoutParams(size, size))
            addView(TextView(context).apply {
                id = countViewId
                setTextColor(Color.WHITE)
                textSize = 10f
                gravity = Gravity.CENTER
                visibility = View.GONE
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
        return FrameLayout(context).apply {
            id = contentViewId
            addView(bubble, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
        }
    }

    override fun createFloatingView(): View = FrameLayout(application).apply {
        addView(ImageView(application).apply { id = imageViewId }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    /** Registers for the activity callbacks, so the bubble follows the pages once shown. */
    fun prepare() {
        if (!isRegistered()) register()
    }

    /** Whether the bubble is showing. */
    fun isShowing(): Boolean = isShown()

    /** Takes the bubble off every page. */
    fun dismiss() = hide()

    /** Runs [onItemClick] when the bubble is tapped. */
    fun setOnItemClick(onItemClick: (View) -> Unit) {
        itemView.setOnClickListener { onItemClick(it) }
    }

    private companion object {
        /** Size of the bubble icon in dp. */
        const val BUBBLE_DP = 48
    }
}

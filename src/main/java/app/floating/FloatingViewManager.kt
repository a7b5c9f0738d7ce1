/*
 * Keeps one content view and one floating view, both built lazily by subclasses, attached to the
 * window decor view of the activity in front while show() is in effect. show() registers these
 * lifecycle callbacks and attaches the content to the tracked top activity. From then on, resume
 * moves the live content into each qualifying activity, and post-pause draws it into a pooled
 * bitmap shown in an image view, so the paused screen keeps a still copy. The shown and registered
 * flags gate this work, and hide() clears them along with every activity reference.
 */
package app.floating

import page.PageMatcher
import page.PageRule
import page.ViewHelper
import extensions.hide
import extensions.show
import appcontext.AppContextHolder
import util.Logger
import com.bumptech.glide.Glide
import com.netease.buff.core.ActivityTracker
import com.netease.buff.core.CoreSingleton
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

abstract class FloatingViewManager : Application.ActivityLifecycleCallbacks {

    /**
     * Id of the view inside contentView that is drawn into the snapshot; its width and height size
     * the bitmap.
     */
    abstract val contentViewId: Int

    /**
     * Id of a view inside contentView whose y is copied to the snapshot image; 0 skips that
     * alignment.
     */
    abstract val floatingViewId: Int

    var excludedPages: List<PageRule>? = null

    abstract val imageViewId: Int

    val contentView: View by lazy { createContentView() }

    abstract fun createContentView(): View

    val floatingView: View by lazy { createFloatingView() }

    abstract fun createFloatingView(): View

    /**
     * Holds at most two activities keyed by class name, so a newer instance of a class replaces
     * the older one in its entry.
     */
    val activityCache: LruCache<String, Activity> by lazy { LruCache(2) }

    val application: Application by lazy { AppContextHolder.application }

    open fun findImageView(activity: Activity): ImageView? = activity.findViewById<ImageView>(imageViewId)

    var shown = false

    var registered = false

    /**
     * 最近一次 started 或 resumed 的 Activity，销毁时清空
     */
    var topActivity: Activity? = null

    /**
     * Does nothing unless shown. It unregisters the callbacks and clears both flags, so the next
     * show() registers again, then drops topActivity and every cached activity.
     */
    open fun hide() {
        if (!shown) {
            return
        }
        floatingView?.hide()
        contentView?.hide()
        floatingView?.detachView()
        contentView?.detachView()
        application.unregisterActivityLifecycleCallbacks(this)
        shown = false
        registered = false

        // Uses ActivityTracker's top activity, not the topActivity field; if none is known, the
        // shared state is cleared and the case is logged.
        val activity = ActivityTracker.topActivity
        if (activity != null) {
            clearImage(activity)
            hideContent(activity)
        } else {
            CoreSingleton.clearState()
            Logger.log("floatingView hide but topActivity is null")
        }

        topActivity = null
        activityCache.evictAll()
    }

    open fun shouldShow(activity: Activity): Boolean {
        return PageMatcher.Default.match(activity, excludedPages)
    }

    /**
     * Returns `true` if [register] has been invoked since the last [hide], otherwise `false`.
     */
    fun isRegistered(): Boolean {
        return registered
    }

    /**
     * Returns `true` if [show] has been invoked since the last [hide], otherwise `false`.
     */
    fun isShown(): Boolean {
        return shown
    }

    open fun register() {
        registered = true
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    /**
     * References are dropped before the shown check, so a destroyed activity is not kept even
     * while hidden. The cache entry is removed only if it holds this exact instance.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (activity == topActivity) {
            topActivity = null
        }
        if (activityCache[activity.javaClass.name] == activity) {
            activityCache.remove(activity.javaClass.name)
        }
        if (!shown) {
            return
        }
        removeViews(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * Snapshots only the instance cached for its class. If two instances of one class were
     * resumed, only the later one qualifies.
     */
    override fun onActivityPostPaused(activity: Activity) {
        super.onActivityPostPaused(activity)
        if (!shown) {
            return
        }
        if (shouldShow(activity) && activityCache[activity.javaClass.name] == activity) {
            attachSnapshot(activity)
        }
    }

    /**
     * topActivity still names the previous activity here, because it changes only on start and
     * resume. So the content reappears if that activity qualifies.
     */
    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityPreCreated(activity, savedInstanceState)
        if (!shown || viewHelper.isExcluded(activity)) {
            return
        }
        floatingView?.hide()
        if (topActivity?.let { shouldShow(it) } == true) {
            contentView.show()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        activityCache.put(activity.javaClass.name, activity)
        topActivity = activity
        if (!shown) {
            return
        }
        // Removes any snapshot left from an earlier pause before the live content is attached
        // again.
        clearImage(activity)
        if (shouldShow(activity)) {
            attachContent(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {
        topActivity = activity
        if (!shown) {
            return
        }
        clearImage(activity)
    }

    override fun onActivityStopped(activity: Activity) {

    }

    open fun removeViews(activity: Activity) {
        val decorView = activity.window.decorView as? ViewGroup ?: return
        decorView.removeView(contentView)
        decorView.removeView(floatingView)
    }

    open fun hideContent(activity: Activity) {
        if (contentView.visibility == View.VISIBLE) {
            contentView.hide()
        }
    }

    /**
     * Acts only on a visible image; setImageResource(0) drops the snapshot bitmap before the view
     * is hidden.
     */
    open fun clearImage(activity: Activity) {
        val imageView = findImageView(activity) ?: return
        if (imageView.visibility == View.VISIBLE) {
            imageView.setImageResource(0)
            imageView.hide()
        }
    }

    /**
     * A view can have only one parent, and addView throws if the child already has one. So the
     * content is detached from any earlier activity first and then fills the decor view.
     */
    open fun attachContent(activity: Activity) {
        (activity.window.decorView as? ViewGroup)?.let { decorView ->
            if (contentView.parent != decorView) {
                contentView?.detachView()
                decorView.addView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            if (contentView.visibility != View.VISIBLE) {
                contentView.show()
            }
        }
    }

    open fun attachSnapshot(activity: Activity) {
        // When the activity layout has no image view with imageViewId, floatingView is moved into
        // this decor view, hidden, and its own image view is used.
        val floatingImageView = findImageView(activity) ?: run {
            floatingView?.detachView()
            val decorView = activity.window.decorView as? ViewGroup
            floatingView?.hide()
            decorView?.addView(floatingView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            floatingView?.findViewById<ImageView>(imageViewId)
        }
        val content = contentView.findViewById<View>(contentViewId)
        val width = content.width
        val height = content.height
        // A zero width or height, as when the content is not laid out yet, skips the snapshot.
        if (floatingImageView != null && width > 0 && height > 0) {
            val bitmapPool = Glide.get(application).bitmapPool
            // The bitmap comes from Glide's pool at the content size, for example 1080 by 300
            // pixels.
            val bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888)
            content.draw(Canvas(bitmap))
            if (floatingViewId != 0) {
                contentView.findViewById<View>(floatingViewId)?.let { floatingView ->
                    floatingImageView.y = floatingView.y
                }
            }
            floatingImageView.layoutParams?.width = width
            contentView?.hide()
            floatingImageView.setImageBitmap(bitmap)
            floatingImageView.show()
            floatingView?.show()
        }
    }

    fun View.detachView() {
        (parent as? ViewGroup)?.removeView(this)
    }

    open fun show() {
        if (!registered) {
            register()
        }
        // shown is set before the activity check, so later resume callbacks still attach the
        // content when no activity is tracked yet.
        shown = true
        // Reading the property forces the lazy content view to be built now.
        contentView
        val activity = ActivityTracker.topActivity
        if (activity == null) {
            CoreSingleton.clearState()
            Logger.log("floatingView show but topActivity is null")
            return
        }
        if (shouldShow(activity)) {
            attachContent(activity)
        }
    }

    val viewHelper: ViewHelper by lazy { ViewHelper() }
}

/*
 * Shows a looping, auto-scrolling ViewPager of banner items with a stripe indicator, and leaves
 * building each page view to subclasses. setData hands the list to the inner BannerAdapter, which
 * adds a wrap page at each end when there is more than one item. The shared scrollListener jumps
 * off those wrap pages without animation and re-posts the single scroller Runnable after each
 * selection. The scroller moves forward one page, which selects a new page and so schedules the
 * next step, until pauseAutoScroll removes it. Destroyed pages go into a pool that subclasses draw
 * from in instantiatePage, and the companion helper tells VisibilityAware holders in a
 * RecyclerView whether they are on screen.
 */
package app.banner

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.drawable2.StripeLoaderDrawable
import com.netease.buff.widget.view.BuffViewPager
import appcontext.AppContextHolder
import display.ScreenUtils
import extensions.hide
import extensions.isVisibleOnScreen
import extensions.show

/** True once the activity hosting this view is destroyed. */
private val View.isDestroyed: Boolean get() = (context as? android.app.Activity)?.isDestroyed ?: false

/** True while this view and its parents are visible. */
private val View.isShowing: Boolean get() = isShown

abstract class BannerView<ITEM>(context: Context) : ConstraintLayout(context) {

    companion object {

        /**
         * Walks the visible range of a LinearLayoutManager and, for each holder that implements
         * VisibilityAware, calls onShown only when resumed is true and its item view is on screen;
         * every other case gets onHidden. Other layout managers are ignored.
         */
        fun notifyVisibility(layoutManager: RecyclerView.LayoutManager?, list: RecyclerView, resumed: Boolean) {
            if (layoutManager !is LinearLayoutManager) {
                return
            }
            for (position in layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()) {
                val holder = layoutManager.findViewByPosition(position)?.let {
                    list.findContainingViewHolder(it)
                }
                if (holder is VisibilityAware) {
                    if (resumed) {
                        if (holder.itemView.isVisibleOnScreen()) {
                            holder.onShown()
                        } else {
                            holder.onHidden()
                        }
                    } else {
                        holder.onHidden()
                    }
                }
            }
        }
    }

    var updateListener: BannerUpdateListener?
        get() = null
        set(value) {
        }

    interface BannerUpdateListener

    /**
     * Delay in milliseconds between automatic page advances, passed to postDelayed.
     */
    open val bannerAutoScrollInterval: Long = 5000L

    inner class BannerAdapter : PagerAdapter(), BuffViewPager.LoopingAdapter {

        private val items = mutableListOf<ITEM>()

        /**
         * Views removed in destroyItem wait here for instantiatePage to reuse them.
         */
        private val pool = mutableListOf<View>()

        /**
         * Raised in instantiateItem and lowered in destroyItem, so it counts the pages currently
         * live in the pager.
         */
        var instantiatedCount: Int = 0
            private set

        override fun getRealCount(): Int {
            return instantiatedCount
        }

        override fun isLooping(): Boolean {
            return true
        }

        // With more than one item, two extra pages let the pager wrap around at both ends.
        override fun getCount(): Int {
            // For example, 3 items give 5 pages: pages 1 to 3 are the real ones and pages 0 and 4
            // are the wrap pages. Zero or one item gets no padding.
            return if (dataCount() <= 1) items.size else items.size + 2
        }

        fun dataCount(): Int = items.size

        @SuppressLint("NotifyDataSetChanged")
        fun replaceItems(newOnes: List<ITEM>) {
            items.clear()
            items.addAll(newOnes)
            notifyDataSetChanged()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            instantiatedCount += 1
            // The subclass builds the page from the raw item list and the pool of recycled views.
            return instantiatePage(container, position, items, pool)
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            instantiatedCount -= 1
            ((obj as? View) ?: return).let { view ->
                container.removeView(view)
                // The removed view is kept for reuse instead of being dropped.
                pool.add(view)
            }
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Pages are identified by their view, so instantiatePage must return the view it
            // added.
            return view == obj
        }

        override fun getItemPosition(obj: Any): Int {
            // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all
            // pages, so replaced items are drawn afresh.
            return POSITION_NONE
        }
    }

    abstract fun instantiatePage(container: ViewGroup, position: Int, items: List<ITEM>, pool: MutableList<View>): Any

    fun pauseAutoScroll() {
        cancelAutoScroll()
    }

    fun resumeAutoScroll() {
        scheduleAutoScroll()
    }

    /**
     * One lazily made Runnable is shared so that removeCallbacks in scheduleAutoScroll and
     * cancelAutoScroll finds the pending post.
     */
    val scroller: Runnable by lazy {
        Runnable {
            // Skips the step once the hosting activity is destroyed or the view is hidden; nothing
            // re-posts it here, so auto-scroll stays stopped until a page selection or
            // resumeAutoScroll schedules it again.
            if (isDestroyed) {
                return@Runnable
            }
            if (!isShowing) {
                return@Runnable
            }
            val count = banners.adapter?.count ?: 0
            if (count > 1) {
                // Changing the page triggers onPageSelected, which re-posts this Runnable; the
                // modulo keeps the index inside the padded page count.
                banners.currentItem = (banners.currentItem + 1) % count
            }
        }
    }

    private fun scheduleAutoScroll() {
        // Removing first leaves at most one pending step, so repeated selections do not stack
        // posts.
        removeCallbacks(scroller)
        postDelayed(scroller, bannerAutoScrollInterval)
    }

    private fun cancelAutoScroll() {
        removeCallbacks(scroller)
    }

    val scrollListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageSelected(position: Int) {
            val dataCount = bannerAdapter.dataCount()
            if (dataCount > 1) {
                // Landing on a wrap page jumps silently to the real page that shows the same item:
                // with 3 items (count 5), page 4 jumps to page 1 and page 0 jumps to page 3.
                if (banners.currentItem >= bannerAdapter.count - 1) {
                    banners.setCurrentItem(1, false)
                } else if (banners.currentItem == 0) {
                    banners.setCurrentItem(bannerAdapter.count - 2, false)
                }
                scheduleAutoScroll()
            } else {
                // With zero or one item there is nothing to loop through, so any pending step is
                // dropped.
                cancelAutoScroll()
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            onBannerScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    abstract val banners: ViewPager

    abstract val viewPagerIndicator: View?

    val bannerWidth = ScreenUtils.screenWidth(AppContextHolder.get())

    val bannerAdapter = BannerAdapter()

    open fun onBannerScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (bannerAdapter.dataCount() > 1) {
            // The stripe phase follows the drag fraction and wraps at the item count: with 3
            // items, position 4 at offset 0.5 gives 1.5.
            stripeDrawable.phase = (position + positionOffset) % bannerAdapter.dataCount()
        }
    }

    private val stripeDrawable = StripeLoaderDrawable(resources)

    /**
     * Order matters: the indicator gets the stripe drawable, the adapter is refilled, and then
     * onPageSelected(0) runs the wrap check on the current page and starts or cancels auto-scroll
     * for the new item count.
     */
    fun setData(data: List<ITEM>) {
        viewPagerIndicator?.background = stripeDrawable
        bannerAdapter.replaceItems(data)
        scrollListener.onPageSelected(0)

        if (data.isEmpty()) {
            banners.hide()
            viewPagerIndicator?.hide()
        } else {
            banners.show()
            viewPagerIndicator?.show()
        }
        // The stripe shows one dot per item.
        stripeDrawable.dotCount = data.size
    }

    interface VisibilityAware {

        fun onShown()

        fun onHidden()
    }
}

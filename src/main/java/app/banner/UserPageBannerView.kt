/*
 * Fills the banner pager with banners fetched by UserPageBannerRequest. The constructor wires the
 * base adapter and page listener, clears the pager, then calls load. load runs the request and
 * passes the result to setData, hiding the whole view when the list is empty or the request fails.
 * Each page view comes from the recycle pool or a fresh inflation, and gets a resized image and a
 * click action that opens the banner's entry and tracks the click.
 */
package app.banner

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.netease.buff.databinding.ItemBannerBinding
import com.netease.buff.databinding.BannerPagerBinding
import app.endpoints.OkResult
import util.launchable
import resources.DrawableIds
import app.userCenter.request.UserPageBannerRequest
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.userCenter.model.Banner
import appcontext.AppContextHolder
import display.ScreenUtils
import extensions.activityOf
import util.asyncCall
import util.drawableOf
import extensions.hide
import extensions.launchOnView
import extensions.loadImage
import util.setClickAction
import extensions.show
import image.BannerImageCallback
import tracking.EntryTracker
import ui.dialog.ImageUrlResolver

class UserPageBannerView(context: Context) : BannerView<Banner>(context) {

    /**
     * Inflated on first access and attached to this view, so the banners and viewPagerIndicator
     * getters refer to the same layout.
     */
    private val binding by lazy {
        BannerPagerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override val banners: ViewPager
        get() = binding.banners

    override val viewPagerIndicator: View
        get() = binding.viewPagerIndicator

    private var loadTimestamp: Long = 0L

    init {
        @Suppress("LeakingThis")
        banners.adapter = bannerAdapter
        banners.offscreenPageLimit = 1

        banners.addOnPageChangeListener(scrollListener)
        // An empty list keeps the pager and indicator hidden until load supplies banners.
        setData(emptyList())
        load()
    }

    /**
     * Each call stores a new elapsed-time stamp. The launched task compares its own stamp before
     * and after the request, so only the latest load may update the view and earlier ones return
     * silently.
     */
    fun load() {
        val timestamp = SystemClock.elapsedRealtimeNanos()
        loadTimestamp = timestamp
        launchOnView {
            // A newer load has started; drop this one.
            if (timestamp != loadTimestamp) {
                return@launchOnView
            }
            val result = asyncCall { UserPageBannerRequest().execute() }.await()
            if (timestamp != loadTimestamp) {
                return@launchOnView
            }
            // A successful but empty list hides this whole view; any non-OK result hides it and
            // clears the pager.
            if (result is OkResult) {
                result.data.page.banners.let {
                    if (it.isEmpty()) {
                        this@UserPageBannerView.hide()
                    } else {
                        this@UserPageBannerView.show()
                    }
                    setData(it.toList())
                }
            } else {
                hide()
                setData(emptyList())
            }
        }
    }

    override fun instantiatePage(container: ViewGroup, position: Int, items: List<Banner>, pool: MutableList<View>): Any {
        // Takes the most recently pooled view and inflates a new item layout only when the pool is
        // empty.
        val view = if (pool.isNotEmpty()) pool.removeAt(pool.size - 1) else {
            ItemBannerBinding.inflate(LayoutInflater.from(container.context), container, false).root
        }

        // Recycled views get fresh layout params each time before they are added back.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        container.addView(view)

        if (items.isNotEmpty()) {
            view.clipToOutline = true
            // The modulo maps padded pager positions onto real items: with 3 items, pages 0 and 3
            // both show item 0 and page 4 shows item 1.
            val banner = items[position % items.size]
            val binding = ItemBannerBinding.bind(view)
            // The image is requested at the inner width with a 4:1 ratio; for example, 1080 minus
            // 32 and 32 of padding gives 1016 by 254.
            val width = ScreenUtils.screenWidth(AppContextHolder.get()) - view.paddingStart - view.paddingEnd

            binding.bannerBg.loadImage(ImageUrlResolver.resizedUrl(banner.image, width, width / 4), placeholder = BannerImageCallback(view.drawableOf(DrawableIds.bannerPlaceholder)))

            // Clears any listener left from the view's previous use, so a banner without an entry
            // does not keep an old action.
            view.setOnClickListener(null)
            banner.entry?.let {
                if (it.type == Entry.Type.WEB.value) {
                    it.url?.let { web ->
                        val externalEntry = Entry.fromUrl(web) ?: it
                        view.setClickAction {
                            externalEntry.launch(view.context.launchable())
                            EntryTracker.trackClick(web, PersistentConfig.user?.id)
                        }
                    }
                } else {
                    view.setClickAction {
                        it.launch(view.context.launchable())
                        // Non-web entries are tracked only when they carry a url.
                        it.url?.let { param ->
                            EntryTracker.trackClick(param, PersistentConfig.user?.id)
                        }
                    }
                }
            }
        }
        // Returning the view itself satisfies isViewFromObject in the base adapter.
        return view
    }
}

/*
 * Shows a horizontally paged strip of Banner items, where each page is an image with a title and
 * opens the banner's entry when tapped. The pager binding is inflated lazily on first access,
 * which happens in init when the pager gets the base class adapter, a 10 dp page margin and the
 * scroll listener. instantiatePage builds each page, reusing a view from the given pool when there
 * is one, and picks the item by position modulo the data size.
 */
package banner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.banner.BannerView
import app.jumper.ContractNavigator
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.userCenter.model.Banner
import com.netease.buff.databinding.BannerItemBinding
import com.netease.buff.databinding.BannerPagerBinding
import com.netease.buff.R
import extensions.activity
import extensions.dp
import extensions.loadImage
import extensions.onClick
import image.BannerImageCallback
import ui.dialog.ImageUrlResolver

class BannerPagerAdapter(context: Context) : BannerView<Banner>(context) {

    /**
     * Declared above init because init reads banners, which reads binding; Kotlin runs
     * initializers in declaration order, so moving this below init would leave the delegate unset
     * when init needs it.
     */
    private val bindingLazy = lazy {
        BannerPagerBinding.inflate(LayoutInflater.from(context), this, true)
    }
    private val binding by bindingLazy

    init {
        banners.adapter = bannerAdapter
        banners.offscreenPageLimit = 1
        // 设置一定的间距
        banners.pageMargin = resources.dp(10)
        banners.addOnPageChangeListener(scrollListener)
    }

    override val banners: ViewPager
        get() = binding.banners

    override val viewPagerIndicator: View?
        get() = binding.viewPagerIndicator

    /**
     * Keeps a 353:115 width-to-height ratio in integer math by multiplying first: a width of 706
     * gives 706 * 115 / 353 = 230.
     */
    private val bannerHeight = bannerWidth * 115 / 353

    override fun instantiatePage(
        container: ViewGroup,
        position: Int,
        data: List<Banner>,
        pool: MutableList<View>
    ): Any {
        // Takes the most recently pooled view, or else inflates a new item without attaching it,
        // because it is added to the container just below.
        val view = if (pool.isNotEmpty()) {
            pool.removeAt(pool.lastIndex)
        } else {
            BannerItemBinding.inflate(LayoutInflater.from(container.context), container, false).root
        }
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        container.addView(view)
        if (data.isNotEmpty()) {
            view.clipToOutline = true
            // Wraps the position around the list, so position 7 with 3 banners shows the banner at
            // index 1.
            val banner = data[position % data.size]
            BannerItemBinding.bind(view).apply {
                bannerBg.loadImage(
                    url = ImageUrlResolver.resolve(banner.imageUrl, bannerWidth, bannerHeight),
                    placeholder = BannerImageCallback(view.findViewById<View>(R.id.bannerPlaceholder).background)
                )
                title.text = banner.title
                // Clears any listener left on a reused view, so banners with no entry, and web
                // entries with no url, stay unclickable.
                view.setOnClickListener(null)

                banner.entry?.let { contract ->
                    if (contract.type == Entry.Type.WEB.value) {
                        contract.url?.let { value ->
                            // Web entries may wrap another entry; fall back to the original one
                            val target = Entry.fromUrl(value) ?: contract
                            view.onClick {
                                ContractNavigator.navigate(view.context.activity, target)
                            }
                        }
                    } else {
                        view.onClick {
                            ContractNavigator.navigate(view.context.activity, contract)
                        }
                    }
                }
            }
        }
        return view
    }
}

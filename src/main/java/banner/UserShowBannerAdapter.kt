/*
 * Shows a paged strip of user show items, where each page is a DiscoveryFinderUserShowView bound
 * to its item together with the supplied contract. The pager binding inflates lazily when init
 * first touches it to attach the base class adapter and scroll listener. The auto-scroll interval
 * is overridden, and no page indicator is given.
 */
package banner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import androidx.viewpager.widget.ViewPager
import app.banner.BannerView
import com.netease.buff.discovery.finder.ui.activity.UserShowContract
import com.netease.buff.discovery.finder.ui.view.DiscoveryFinderUserShowView
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.buff.databinding.UserShowPagerBinding

class UserShowBannerAdapter(
        context: Context,
        private val contract: UserShowContract,
) : BannerView<DisplayUserShowItem>(context) {

    /**
     * Must stay above init, which reads binding through this lazy delegate and would find it unset
     * if the order were swapped.
     */
    private val bindingLazy = lazy {
        UserShowPagerBinding.inflate(LayoutInflater.from(context), this, true)
    }
    private val binding by bindingLazy

    init {
        binding.userShowPager.adapter = bannerAdapter
        binding.userShowPager.offscreenPageLimit = 1
        binding.userShowPager.addOnPageChangeListener(scrollListener)
    }

    override val bannerAutoScrollInterval: Long = 3000L

    override val banners: ViewPager
        get() = binding.userShowPager

    override val viewPagerIndicator: View?
        get() = null

    override fun instantiatePage(
            container: ViewGroup,
            position: Int,
            data: List<DisplayUserShowItem>,
            pool: MutableList<View>
    ): Any {
        val view = if (pool.isNotEmpty()) {
            pool.removeAt(pool.lastIndex)
        } else {
            DiscoveryFinderUserShowView(context)
        }
        view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        container.addView(view)
        if (data.isNotEmpty()) {
            // Wraps the position around the list, so position 5 with 2 items binds the item at
            // index 1; a pooled view of another type is still added but left unbound.
            val item = data[position % data.size]
            (view as? DiscoveryFinderUserShowView)?.bind(item, contract)
        }
        return view
    }
}

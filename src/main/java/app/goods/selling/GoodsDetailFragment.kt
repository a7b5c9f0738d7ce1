/*
 * Shows the header for one market goods item that arrives through the fragment arguments as JSON
 * bytes under the key "g". newInstance and putGoods write that entry, and the lazy goods property
 * decodes it on first access. The binding is created in onCreateView and cleared in onDestroyView.
 * onLazyInit fills the header and must run while the view exists, because it dereferences the
 * binding with !!. refreshPrice runs from onLazyInit and on every currency update, and does
 * nothing when no view is bound.
 */
package app.goods.selling

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.buff.R
import fragments.BackPressHandler
import com.netease.buff.databinding.FragmentGoodsDetailBinding
import features.AppFeatureFlags
import app.like.formatCurrencyFromDefaultString
import order.OrderMode
import extensions.gone
import extensions.resolveColor
import util.setClickAction
import extensions.show
import com.netease.buff.core.BaseFragment2
import com.netease.buff.market.activity.market.batchBuy.BatchBuyActivity
import com.netease.buff.market.model.MarketGoods

class GoodsDetailFragment : BaseFragment2(), BackPressHandler {

    companion object {

        /**
         * A null bundle throws IllegalStateException and a missing "g" entry throws
         * IllegalArgumentException. Bytes that fromJsonBytes turns into null fail at !! with a
         * NullPointerException instead.
         */
        private fun goodsFrom(bundle: Bundle?): MarketGoods {
            if (bundle == null) {
                throw IllegalStateException("args should not be empty")
            }
            return bundle.getByteArray("g")?.let { MarketGoods.fromJsonBytes(it)!! }
                ?: throw IllegalArgumentException("mal-formatted goods data input")
        }

        fun newInstance(goods: MarketGoods): GoodsDetailFragment {
            return GoodsDetailFragment().apply {
                arguments = Bundle().also { putGoods(it, goods) }
            }
        }

        /**
         * Public so that callers filling their own Bundle use the same key that goodsFrom reads.
         */
        fun putGoods(args: Bundle, goods: MarketGoods) {
            args.putByteArray("g", goods.toJsonBytes())
        }

    }

    override val monitorCurrencyChanges: Boolean
        get() = true

    /**
     * Decoding is deferred to first use, so malformed arguments fail there and not when the
     * fragment is constructed.
     */
    private val goods: MarketGoods by lazy { goodsFrom(arguments) }

    private var binding: FragmentGoodsDetailBinding? = null

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentGoodsDetailBinding.inflate(inflater, container, false).also {
            this.binding = it
        }
        return binding.root
    }

    override fun onCurrencyUpdated() {
        super.onCurrencyUpdated()
        refreshPrice()
    }

    /**
     * Dropping the binding here is why refreshPrice uses safe calls: a currency update can arrive
     * after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onLazyInit() {
        val binding = this.binding!!

        val header = binding.header
        header.binding.actionLight.gone()
        header.background = null

        val action = binding.header.binding.action
        // The label is padded on both sides with full-width spaces.
        action.text = "　${getString(R.string.batch_buy_entrance)}　"
        action.setClickAction {
            AppFeatureFlags.requireLogin(buffActivity) {
                // The batch buy screen is started with the goods id, but only inside the
                // requireLogin callback.
                BatchBuyActivity.start(this@GoodsDetailFragment, goods.id)
            }
        }

        header.bindGoods(goods.goodsInfo, goods.appId)

        header.setSubtitle(getString(OrderMode.MANUAL_P2P.labelResId))

        refreshPrice()

        header.setBadge(null)

        // The price is set before the badge and description. The action is shown last, after its
        // text and click handler are in place.
        header.setDescription(goods.biddingGoodsDesc)

        binding.header.binding.action.show()
    }

    fun refreshPrice() {
        // Uses the minimum sell price in the current currency, or "-" when it is null, always in
        // orange.
        binding?.header?.setPriceText((goods.biddingGoodsMinSellPrice?.formatCurrencyFromDefaultString()) ?: "-", resolveColor(R.color.orange))
    }

}

/*
 * Shows the user's unused coupons for one bill and lets them pick one, passing the choice to the
 * hosting CouponSelectorActivity. Query parameters come from the serialized router args.
 * performRequest loads the coupons, and parseResponse stores the raw list, orders it by bill type
 * and chooses the row that gets the hint. CouponViewHolder.bind then renders each row using the
 * same per-bill-type rules. From an empty list the user can open the coupon center; a code it
 * returns is stored, the list reloads, and parseResponse reports that coupon once it appears.
 */
package app.coupon.select

import android.content.Intent
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.router.BrariZoRouter
import app.listing.router.MembershipRouter
import com.netease.buff.userCenter.model.Coupon
import com.netease.buff.userCenter.network.response.CouponsResponse
import com.netease.buff.R
import com.netease.buff.databinding.CouponItemBinding
import com.netease.buff.core.network.ValidatedResult
import app.endpoints.OkResult
import app.paging.PageInfo
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.userCenter.request.CouponsRequest
import spans.TextButtonSpan
import support.BillOrderType
import com.netease.buff.userCenter.model.Coupon.PayMethod
import extensions.appendSpan
import utils.asBuffActivity
import utils.clipParents
import util.colorOf
import utils.dimenOf
import util.dpToPx
import util.drawableOf
import extensions.exhaustive
import extensions.gone
import util.layoutInflater
import extensions.onClick
import extensions.string
import extensions.visible
import utils.visibleIf

class CouponSelectorFragment : ListFragment() {

    companion object {
        /**
         * Stores the args under the "args" key that couponArgs reads back, so both sides must use
         * the same key.
         */
        fun newInstance(args: BrariZoRouter.CouponSelectorArgs): CouponSelectorFragment {
            return CouponSelectorFragment().apply { arguments = bundleOf("args" to args) }
        }
    }

    override val titleTextResId: Int = R.string.coupon_selector_title

    override val emptyTextResId: Int = R.string.coupon_selector_empty

    override val endedTextResId: Int = R.string.coupon_selector_ended

    override var hasSearchBar: Boolean = false

    override val style: ListFragment.ListStyle = ListFragment.ListStyle.LIST

    override val listDivider: Boolean = true

    override val listDividerMargins: Boolean = true

    /**
     * Lazy because a fragment's resources can only be read once it is attached; the divider width,
     * top margin and bottom space below all reuse this 4 dp value.
     */
    override val listDividerMargin: Int by lazy { resources.dpToPx(4) }

    override val listDividerWidth: Int by lazy { listDividerMargin }

    /**
     * Zero is a fully transparent ARGB color, so the dividers act only as spacing.
     */
    override var listDividerColor: Int = 0

    override val listTopMargin: Int by lazy { listDividerMargin }

    override val basePageSize: Int = 200

    override var multiPage = false

    override val bottomSpaceOverride: Int? by lazy { listDividerMargin }

    /**
     * Read on first use from the bundle written by newInstance; reading it before arguments are
     * set throws.
     */
    private val couponArgs: BrariZoRouter.CouponSelectorArgs by lazy {
        requireArguments().getSerializable("args") as BrariZoRouter.CouponSelectorArgs
    }

    /**
     * Id of the coupon drawn with the selected mark and the "selected" button text; seeded from
     * the args in onPostInitialize and replaced by a code returned from the coupon center.
     */
    private var selectedCode: String? = null

    // Set when a coupon code came back from the coupon center; that coupon is reported as selected once loaded.
    private var hasPendingSelection = false

    /**
     * Full item list of the last parsed response, stored before any filtering or reordering, so
     * selection callbacks receive the items in server order.
     */
    var coupons: List<Coupon>? = null
        private set

    /**
     * Coupon whose row shows the hint view; chosen in parseResponse and compared by id in bind.
     */
    private var selectedCoupon: Coupon? = null

    /**
     * Request code 1 matches the one passed to openCouponCenter in onEmpty. A returned "c" extra
     * becomes the selected code, and the list reloads whether or not the extra is present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                data?.getStringExtra("c")?.let {
                    selectedCode = it
                    hasPendingSelection = true
                }
                reload()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Replaces the plain empty text with the message followed by a drawn action button.
     */
    override fun onEmpty() {
        super.onEmpty()
        // If the screen is finishing after the base call, the views are left alone.
        if (finishing) return
        val builder = SpannableStringBuilder()
        builder.appendSpan(getString(emptyTextResId))
        builder.appendSpan("\n\n")
        builder.appendSpan(
            " ",
            TextButtonSpan(
                drawableOf(R.drawable.empty_action_background),
                getString(R.string.coupon_selector_empty_action),
                colorOf(R.color.empty_action_text),
                dimenOf(R.dimen.empty_action_text_size),
                resources.dpToPx(16),
                resources.dpToPx(6)
            )
        )
        viewEmptyView.text = builder
        // The listener covers the whole empty view, not only the button span; the result arrives
        // in onActivityResult under code 1.
        viewEmptyView.onClick {
            // Only a withdraw entry passes a scene; every other entry type opens the center with
            // no scene.
            val scene = if (couponArgs.entryType == Entry.Type.WITHDRAW) BrariZoRouter.CouponScene.WITHDRAW else null
            BrariZoRouter.openCouponCenter(this@CouponSelectorFragment, couponArgs.entryType, scene, 1)
        }
    }

    override fun onLazyInit() {
        // Assigned ahead of the base call, so the delay is already in place when base
        // initialization runs.
        viewLoading.loadingDelay = 1000L
        super.onLazyInit()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        // Seeds the selection from the caller's args after base setup; a later result from the
        // coupon center overwrites it.
        selectedCode = couponArgs.selectedCouponId
        // 100 dp of bottom padding lifts the loading and empty views away from the screen bottom.
        viewLoading.setPadding(viewLoading.paddingLeft, viewLoading.paddingTop, viewLoading.paddingRight, resources.dpToPx(100))
        viewEmptyView.setPadding(viewEmptyView.paddingLeft, viewEmptyView.paddingTop, viewEmptyView.paddingRight, resources.dpToPx(100))
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<CouponsResponse> {
        // Requests only unused coupons, filtered by the app, bill, seller, goods, status and
        // category from the args, up to 500 per page.
        return CouponsRequest(
            pageNum = startPage,
            pageSize = 500,
            appId = couponArgs.appId,
            tab = CouponsRequest.State.UNUSED.value,
            billType = couponArgs.billType.value,
            sellerId = couponArgs.sellerId,
            goodsId = couponArgs.goodsId,
            paginated = true,
            status = couponArgs.status?.value,
            category = couponArgs.category
        ).awaitResult()
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {

        coupons = (result.data as CouponsResponse).page.items

        // If the pending code is not among the returned items, nothing is reported.
        if (hasPendingSelection) {
            (result.data as CouponsResponse).page.items.find { it.id == selectedCode }?.let {
                (activity as? CouponSelectorActivity)?.onCouponSelected(
                    MembershipRouter.CouponPickerResultType.SELECTED, it, (result.data as CouponsResponse).page.items
                )
            }
        }

        // Each branch returns page info paired with the rows to display, and the row order decides
        // what the user sees first.
        return when (couponArgs.billType) {
            BillOrderType.WITHDRAW -> {
                val applicable = mutableListOf<Coupon>()
                val applicableByOrder = mutableListOf<Coupon>()
                val notApplicable = mutableListOf<Coupon>()
                // Applicable coupons come first, then the rest, and each group keeps server order.
                // For example, A usable, B not and C usable gives [A, C, B], and B becomes
                // selectedCoupon as the first entry of the not-applicable group.
                for (i in (result.data as CouponsResponse).page.items) {
                    if (!isApplicableToPayment(i))
                        notApplicable.add(i)
                    else
                        applicableByOrder.add(i)
                }
                selectedCoupon = if (notApplicable.isNotEmpty()) notApplicable.first() else null
                applicable.addAll(applicableByOrder)
                applicable.addAll(notApplicable)
                (result.data as CouponsResponse).pageInfo to applicable
            }
            BillOrderType.REDUCTION -> {
                // sortedWith is stable, so available coupons move ahead while keeping their
                // relative order; a null availability counts as unavailable.
                val coupons = (result.data as CouponsResponse).page.items.sortedWith(CheckedFirstComparator())
                // The hint row is the first unavailable coupon after sorting, or none if all are
                // available.
                selectedCoupon = coupons.firstOrNull { it.available != true }
                (result.data as CouponsResponse).pageInfo to coupons
            }
            // Rename bills use the base parsing with no reordering and leave selectedCoupon as it
            // was.
            BillOrderType.RENAME, BillOrderType.STORE_RENAME -> super.parseResponse(result)
            BillOrderType.FEE_DISCOUNT -> {
                // The args first drop coupons outside this bill. The rest split into those passing
                // matchesCouponInfo and the others, with matching coupons first and the hint on
                // the first non-matching one.
                val coupons = couponArgs.filterApplicable((result.data as CouponsResponse).page.items)
                val applicable = mutableListOf<Coupon>()
                val matching = mutableListOf<Coupon>()
                val notApplicable = mutableListOf<Coupon>()
                for (i in coupons) {
                    if (matchesCouponInfo(i))
                        matching.add(i)
                    else
                        notApplicable.add(i)
                }

                selectedCoupon = if (notApplicable.isNotEmpty()) notApplicable.first() else null

                applicable.addAll(matching)
                applicable.addAll(notApplicable)
                // Page info is built from the merged list's size instead of the response's own
                // page info.
                PageInfo(applicable.size, 1, 1) to applicable
            }
        }
    }

    /**
     * Alipay and e-pay each check only their own threshold; any other pay method checks both
     * amounts together through canUseForAmounts.
     */
    private fun isApplicableToPayment(item: Coupon): Boolean {
        return when (couponArgs.payMethod) {
            PayMethod.ALIPAY -> item.checkAlipayThreshold(couponArgs.alipayValue)
            PayMethod.EPAY -> item.checkEpayThreshold(couponArgs.epayValue)
            else -> item.canUseForAmounts(couponArgs.alipayValue, couponArgs.epayValue)
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): CouponViewHolder {
        return CouponViewHolder(CouponItemBinding.inflate(parent.layoutInflater, parent, false))
    }

    /**
     * Row view for one coupon. Its look and click behavior use the same applicability checks as
     * parseResponse, so row styling agrees with row order.
     */
    inner class CouponViewHolder(private val binding: CouponItemBinding) : PagingViewHolder<Coupon>(binding.root) {

        lateinit var coupon: Coupon

        /**
         * Built once in init; it reads coupon at click time, so a recycled holder always reports
         * the item it currently shows.
         */
        private val clickListener: View.OnClickListener

        /**
         * Rows are recycled, so each branch sets the background, listeners, button visibility and
         * hint again instead of relying on earlier state.
         */
        override fun bind(position: Int, item: Coupon) {
            this.coupon = item

            when (couponArgs.billType) {
                BillOrderType.WITHDRAW -> {
                    val isApplicableToCurrentPayment = isApplicableToPayment(item)
                    // An unusable coupon with a reason gets a listener that only toasts that
                    // reason; without a reason, the row gets no listener.
                    val tempClickListener = if (!item.cannotUseTips.isNullOrEmpty()) View.OnClickListener {
                        onCouponDescClicked(item, this@CouponSelectorFragment, it)
                    } else {
                        null
                    }
                    if (!isApplicableToCurrentPayment) {
                        binding.couponBackground.setBackgroundColor(this@CouponSelectorFragment.colorOf(R.color.coupon_disabled_background))
                        binding.couponContainer.setOnClickListener(tempClickListener)
                        // View.setOnClickListener makes a view clickable even for a null listener,
                        // so clickability is turned off explicitly to keep the dead row from
                        // taking taps.
                        if (tempClickListener == null)
                            binding.couponContainer.isClickable = false
                        binding.exchangeButton.gone()
                        binding.exchangeButton.setOnClickListener(null)
                    } else {
                        binding.couponBackground.setBackgroundColor(item.tabColorInt)
                        binding.couponContainer.setOnClickListener(clickListener)
                        binding.exchangeButton.visible()
                        binding.exchangeButton.setOnClickListener(clickListener)
                    }
                    // The hint shows only on the row whose id equals selectedCoupon's id, and
                    // stays hidden when there is no selectedCoupon.
                    selectedCoupon?.id?.let {
                        if (item.id == selectedCoupon?.id)
                            binding.hint.visible()
                        else
                            binding.hint.gone()
                    } ?: binding.hint.gone()
                }
                BillOrderType.REDUCTION -> {
                    binding.hint.gone()
                    // Only available == true counts as usable; both null and false render
                    // disabled, the same split CheckedFirstComparator uses.
                    if (item.available == true) {
                        binding.couponBackground.setBackgroundColor(item.tabColorInt)
                        binding.couponContainer.setOnClickListener(clickListener)
                        binding.exchangeButton.visible()
                        binding.exchangeButton.setOnClickListener(clickListener)
                    } else {
                        binding.couponBackground.setBackgroundColor(this@CouponSelectorFragment.colorOf(R.color.coupon_disabled_background))
                        val tempClickListener = if (!item.cannotUseTips.isNullOrEmpty()) View.OnClickListener {
                            onCouponDescClicked(item, this@CouponSelectorFragment, it)
                        } else {
                            null
                        }
                        binding.couponContainer.setOnClickListener(tempClickListener)
                        if (tempClickListener == null)
                            binding.couponContainer.isClickable = false
                        binding.exchangeButton.gone()
                        binding.exchangeButton.setOnClickListener(null)
                    }
                    selectedCoupon?.id?.let {
                        if (item.id == selectedCoupon?.id)
                            binding.hint.visible()
                        else
                            binding.hint.gone()
                    } ?: binding.hint.gone()
                }
                BillOrderType.FEE_DISCOUNT -> {
                    // Here the hint is set before the branch, and neither branch changes it.
                    selectedCoupon?.id?.let {
                        if (item.id == selectedCoupon?.id)
                            binding.hint.visible()
                        else
                            binding.hint.gone()
                    } ?: binding.hint.gone()
                    if (matchesCouponInfo(item)) {
                        binding.couponBackground.setBackgroundColor(item.tabColorInt)
                        binding.couponContainer.setOnClickListener(clickListener)
                        binding.exchangeButton.visible()
                        binding.exchangeButton.setOnClickListener(clickListener)
                    } else {
                        binding.couponBackground.setBackgroundColor(this@CouponSelectorFragment.colorOf(R.color.coupon_disabled_background))
                        val tempClickListener = if (!item.cannotUseTips.isNullOrEmpty()) View.OnClickListener {
                            onCouponDescClicked(item, this@CouponSelectorFragment, it)
                        } else {
                            null
                        }
                        binding.couponContainer.setOnClickListener(tempClickListener)
                        if (tempClickListener == null)
                            binding.couponContainer.isClickable = false
                        binding.exchangeButton.gone()
                        binding.exchangeButton.setOnClickListener(null)
                    }
                }
                // Rename coupons are always selectable and never show the hint.
                BillOrderType.RENAME, BillOrderType.STORE_RENAME -> {
                    binding.hint.gone()
                    binding.couponBackground.setBackgroundColor(item.tabColorInt)
                    binding.couponContainer.setOnClickListener(clickListener)
                    binding.exchangeButton.visible()
                    binding.exchangeButton.setOnClickListener(clickListener)
                }
            }.exhaustive

            item.renderName(binding.nameView)
            item.renderDesc(binding.descView)
            item.renderExpire(binding.stateLabel, binding.expireDateView)
            // The selected mark follows selectedCode, independent of the hint, so a row can show
            // both, either or neither.
            if (selectedCode != null && item.id == selectedCode) {
                binding.selectedView.visible()
                binding.exchangeButton.text = string(R.string.coupon_selector_selected)
            } else {
                binding.selectedView.gone()
                binding.exchangeButton.text = string(R.string.coupon_selector_select)
            }
            binding.tvNewCouponFlag.visibleIf(item.isNew)
        }

        /**
         * Reaches the activity through the view's context, and does nothing if that context is not
         * a CouponSelectorActivity. The list passed is fragment.coupons, the unsorted items from
         * the last response.
         */
        private fun onCouponClicked(holder: CouponViewHolder, fragment: CouponSelectorFragment, view: View) {
            (holder.binding.root.context.asBuffActivity as? CouponSelectorActivity)?.onCouponSelected(
                MembershipRouter.CouponPickerResultType.SELECTED, holder.coupon, fragment.coupons
            )
        }

        private fun onCouponDescClicked(item: Coupon, fragment: CouponSelectorFragment, view: View) {
            // Shows nothing without a tip; bind only attaches this listener when the tip is
            // non-empty.
            item.cannotUseTips?.let {
                fragment.toastShort(it)
            }
        }

        /**
         * Turns off clipping on the row root, its padding and its parents, so row content may draw
         * outside the row bounds.
         */
        init {
            val binding = binding.root
            binding.apply {
                clipChildren = false
                clipToPadding = false
                clipParents(false)
            }
            clickListener = View.OnClickListener {
                onCouponClicked(this, this@CouponSelectorFragment, it)
            }
        }
    }

    /**
     * Gives available coupons key 0 and all others, including null availability, key 1, so
     * available ones sort first. Equal keys compare as 0, which keeps their original order in a
     * stable sort.
     */
    class CheckedFirstComparator : Comparator<Coupon> {
        override fun compare(o1: Coupon, o2: Coupon): Int {
            val firstKey = if (o1.available != true) 1 else 0
            val secondKey = if (o2.available != true) 1 else 0
            return compareValues(firstKey, secondKey)
        }
    }

    /**
     * A coupon matches only when available is true and each non-null limit equals the
     * corresponding target from the args; a null limit imposes nothing. For example, an available
     * coupon with firstLimit 3, target 3 and a null secondLimit matches, while firstLimit 3
     * against target 5 does not.
     */
    private fun matchesCouponInfo(coupon: Coupon): Boolean {
        var matched = coupon.available == true

        if (coupon.info?.firstLimit != null) {
            matched = matched && coupon.info?.firstLimit == couponArgs.firstLimitTarget
        }

        if (coupon.info?.secondLimit != null) {
            matched = matched && coupon.info?.secondLimit == couponArgs.secondLimitTarget
        }

        return matched
    }
}

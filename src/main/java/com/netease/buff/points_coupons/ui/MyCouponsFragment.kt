/*
 * Lists coupons page by page through the ListFragment base class, which calls performRequest for
 * each page. Each page holds the unused coupons of the app id kept in PersistentConfig. Each
 * coupon is bound to a CouponHolder row.
 */
package com.netease.buff.points_coupons.ui

import android.view.ViewGroup
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.userCenter.request.CouponsRequest
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.databinding.CouponItemBinding
import com.netease.buff.userCenter.model.Coupon
import extensions.gone
import util.layoutInflater
import utils.visibleIf

/**
 * The user's unused coupons of the current game, each with its name, what it is for and when it
 * expires, as the coupon selector's rows show them, without the picking.
 */
class MyCouponsFragment : ListFragment() {

    override val titleTextResId: Int = R.string.my_coupons_title

    override val emptyTextResId: Int = R.string.my_coupons_empty

    override val endedTextResId: Int = R.string.my_coupons_ended

    override val basePageSize: Int = 20

    /**
     * startPage is sent as the page number, with pageSize as given by the base class.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? = CouponsRequest(
        pageNum = startPage,
        pageSize = pageSize,
        appId = PersistentConfig.appId,
        state = CouponsRequest.State.UNUSED.value,
        paginated = true
    ).execute()

    /**
     * Every row gets the same holder, whatever holderContract or viewType is passed.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int) =
        CouponHolder(CouponItemBinding.inflate(parent.layoutInflater, parent, false))

    class CouponHolder(private val binding: CouponItemBinding) : PagingViewHolder<Coupon>(binding.root) {
        override fun bind2(dataPosition: Int, item: Coupon) {
            // The background takes the coupon's tab colour, and name, description and expiry are
            // drawn by the coupon itself.
            binding.couponBackground.setBackgroundColor(item.tabColorInt)
            item.renderName(binding.nameView)
            item.renderDesc(binding.descView)
            item.renderExpire(binding.stateLabel, binding.expireDateView)
            // The exchange button, hint and selection mark are hidden on every bind, since this
            // list only shows coupons and never picks one.
            binding.exchangeButton.gone()
            binding.hint.gone()
            binding.selectedView.gone()
            // Set on each bind, because a recycled row must not keep the flag of an earlier
            // coupon.
            binding.tvNewCouponFlag.visibleIf(item.isNew)
        }
    }
}

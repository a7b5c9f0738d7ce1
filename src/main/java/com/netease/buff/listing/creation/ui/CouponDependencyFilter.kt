/*
 * Keeps items whose coupon id is null or already in names, appending each kept item to result.
 */
package com.netease.buff.listing.creation.ui

import sellingmodel.SellingItem as SellItem

internal class CouponDependencyFilter(private val names: MutableList<String>, private val result: ArrayList<SellItem>): (SellItem) -> Boolean {
    override fun invoke(item: SellItem): Boolean {
        if (item.couponId()?.let { it in names } != false) {
            result.add(item)
            // Later items whose coupon is this one will then pass.
            item.details().feeDiscountCoupon()?.id()?.let { names.add(it) }
            return true
        } else return false
    }
}

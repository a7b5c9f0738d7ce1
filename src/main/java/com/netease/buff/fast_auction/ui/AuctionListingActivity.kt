package com.netease.buff.fast_auction.ui

import android.os.Bundle
import androidx.activity.viewModels
import app.listing.router.ListingCreationRouter
import app.listing.router.TortaNorRouter
import com.netease.buff.core.BuffActivity
import sell.ListingArgs
import tortanor.listing.AuctionListingViewModel

/**
 * The auction listing page ([AuctionListingFragment]), opened by [TortaNorRouter.launch] with the
 * items in [ListingCreationRouter.sellingData]. Without them (e.g. after the process was
 * recreated) there is nothing to list and the page closes.
 */
class AuctionListingActivity : BuffActivity() {

    private val viewModel: AuctionListingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = ListingCreationRouter.sellingData
        if (data == null || data.items.isEmpty()) {
            finish()
            return
        }
        viewModel.initialize(ListingArgs(data))
        setContentFragment(savedInstanceState) { AuctionListingFragment() }
    }
}

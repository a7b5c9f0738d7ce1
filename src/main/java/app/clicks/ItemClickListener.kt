/*
 * Callback that receives a clicked auction listing item together with an Intent.
 */
package app.clicks

import android.content.Intent
import auction.AuctionListingItem

interface ItemClickListener {
    fun onItemClick(clickItem: AuctionListingItem, intent: Intent)
}

package config

import app.userinfo.config.UserInfoConfig

/**
 * What the device knows of the user's fast auctions: whether the auction guide was gone through.
 * [current] reads it anew each time.
 */
class FastAuctionState(private val guideShown: Boolean) {

    /** Whether the guide has to be shown before a fast auction can be listed. */
    fun isGuideRequired(): Boolean = !guideShown

    companion object {
        val current: FastAuctionState
            get() = FastAuctionState(UserInfoConfig.isAuctionGuideShown())
    }
}

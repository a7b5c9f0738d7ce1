/*
 * Gives drawable ids from R.drawable fixed names in a stateless object. Each member is a
 * compile-time Int constant equal to its R.drawable id. Some ids are also named in other objects:
 * divider matches Drawables.divider and iconChecked matches DrawableRes.iconChecked, so both names
 * give the same resource.
 */
package resources

import com.netease.buff.R

/**
 * Drawable resources under the names the code reads them by, joined to the one app `R`.
 */
object DrawableIds {
    const val assetViewBackground = R.drawable.asset_view_background
    const val auctionExtraBackground = R.drawable.auction_extra_background
    const val avatarPlaceholder = R.drawable.avatar_placeholder
    const val badgeIcon = R.drawable.badge_icon
    const val bannerPlaceholder = R.drawable.banner_placeholder
    const val cdClock = R.drawable.cd_clock
    const val chartFill = R.drawable.chart_fill
    const val choiceBackground = R.drawable.choice_background
    const val choiceDefaultBackground = R.drawable.choice_default_background
    const val clear = R.drawable.clear
    /**
     * The four deposit icons are separate drawables, one each for deducted, frozen, unfrozen and
     * unpaid.
     */
    const val depositDeductedIcon = R.drawable.deposit_deducted_icon
    const val depositFrozenIcon = R.drawable.deposit_frozen_icon
    const val depositUnfrozenIcon = R.drawable.deposit_unfrozen_icon
    const val depositUnpaidIcon = R.drawable.deposit_unpaid_icon
    const val divider = R.drawable.divider
    /**
     * The three particle drawables are distinct ids: default, image and sized.
     */
    const val drawableParticleDefault = R.drawable.drawable_particle_default
    const val drawableParticleImage = R.drawable.drawable_particle_image
    const val drawableParticleSized = R.drawable.drawable_particle_sized
    const val drawerIcon = R.drawable.drawer_icon
    const val dropdownBackground = R.drawable.dropdown_background
    const val edgeDrawable = R.drawable.edge_drawable
    /**
     * endHintEnd and endHintStart are two different drawables, so swapping the names swaps the
     * images.
     */
    const val endHintEnd = R.drawable.end_hint_end
    const val endHintStart = R.drawable.end_hint_start
    const val favorite = R.drawable.favorite
    const val favoriteOutline = R.drawable.favorite_outline
    const val handshakeIcon = R.drawable.handshake_icon
    const val helpIcon = R.drawable.help_icon
    const val humanSiftIcon = R.drawable.human_sift_icon
    /**
     * icStoreOffline and icStoreOnline are two separate ids.
     */
    const val icStoreOffline = R.drawable.ic_store_offline
    const val icStoreOnline = R.drawable.ic_store_online
    const val iconBackground = R.drawable.icon_background
    /**
     * iconChecked and iconUnchecked are a pair of separate drawables. placeholder, iconPlaceholder
     * and avatarPlaceholder are three different ones.
     */
    const val iconChecked = R.drawable.icon_checked
    const val iconPlaceholder = R.drawable.icon_placeholder
    const val iconUnchecked = R.drawable.icon_unchecked
    const val itemBackground = R.drawable.item_background
    const val listDivider = R.drawable.list_divider
    const val moreButtonBackground = R.drawable.more_button_background
    const val placeholder = R.drawable.placeholder
    const val previewGameIcon = R.drawable.preview_game_icon
    const val refreshIcon = R.drawable.refresh_icon
    const val sellingStateIcon = R.drawable.selling_state_icon
}

/*
 * Renders one row of the action list for a single market goods item and handles taps on it. The
 * row gets a label, a left icon chosen by action type and a click listener. On a tap, the listener
 * opens the Steam market dialog or the help page, opens the wiki or shares, or hands the goods to
 * the related-goods callback. It then closes the owner after a short delay. The listener reads
 * goods, binding and callbacks through the holder, so every action uses this holder's fixed goods.
 */
package app.market.related

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import api.urls.ApiUrls
import com.netease.buff.databinding.ItemActionBinding
import app.listing.router.Dota2WikiNavigator
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.widget.util.share.Share
import com.netease.ps.sparrow.activity.ActivityLaunchable
import listener.ClickListener
import com.netease.buff.R
import com.netease.buff.widget.util.share.PictureSource
import ui.dialog.MarketDialogs
import extensions.asLaunchable
import util.dpToPx
import util.getColor
import util.getDrawable
import util.getString
import extensions.setCompoundDrawables
import extensions.tint

/**
 * goods stays the same for every row this holder binds. rootView is used only as the anchor passed
 * to Share.share.
 */
internal class ActionViewHolder(
    private val binding: ItemActionBinding,
    private val goods: MarketGoods,
    private val rootView: View,
    private val dismiss: () -> Unit,
    private val onRelatedGoodsClick: (MarketGoods, ActivityLaunchable) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: ActionType) {
        binding.text.text = getString(item.labelRes)
        // This when is used as an expression with no else branch, so each new ActionType value
        // needs a branch here and in ActionClickListener.
        val icon = when (item) {
            ActionType.STEAM -> getDrawable(binding.text, R.drawable.ic_reference_steam)
            ActionType.MODE_HELP -> getDrawable(binding.text, R.drawable.ic_reference_help)
            ActionType.WIKI -> getDrawable(binding.text, R.drawable.ic_reference_wiki)
            // mutate() gives this drawable its own state, so the color filter does not reach other
            // users of the same resource. The tint below is still applied on top.
            ActionType.SHARE -> getDrawable(binding.text, R.drawable.icon_s_white).mutate().also {
                it.colorFilter = PorterDuffColorFilter(getColor(R.color.textPrimary), PorterDuff.Mode.SRC_ATOP)
            }
            ActionType.RELATE_COLLECTION, ActionType.RELATE_CONTAINER, ActionType.RELATE_WEAPON_CASE -> getDrawable(itemView, R.drawable.ic_reference_related_goods)
        }.tint(getColor(itemView, R.color.textPrimary))
        binding.text.compoundDrawablePadding = itemView.resources.dpToPx(12)
        // The icon goes on the left only, with 18 dp bounds and 12 dp padding from the label.
        binding.text.setCompoundDrawables(icon, null, null, null, itemView.resources.dpToPx(18), itemView.resources.dpToPx(18))
        // Each bind sets a new listener that captures the current item, so a recycled row never
        // keeps the previous action.
        binding.text.setOnClickListener(ActionClickListener(item, this))
    }

    private class ActionClickListener(private val item: ActionType, private val holder: ActionViewHolder): ClickListener() {
        override fun onViewClick(v: View) {
            when (item) {
                ActionType.STEAM -> {
                    MarketDialogs.showSteamMarket(holder.binding.text.context.asLaunchable(), holder.goods.name, holder.goods.steamMarketUrl)
                }
                ActionType.MODE_HELP -> {
                    WebActivity.startWebView(holder.binding.text.context.asLaunchable(), title = holder.getString(item.labelRes), url = ApiUrls.getHelpUrl(holder.goods.game), doWebRouting = false)
                }
                ActionType.WIKI -> {
                    // When wikiLink is null nothing opens, but the delayed dismiss below still
                    // runs.
                    holder.goods.wikiLink?.let { wikiLink -> Dota2WikiNavigator.startDetail(holder.itemView.context.asLaunchable(), url = wikiLink) }
                }
                ActionType.SHARE -> {
                    // Sharing is skipped when shareData is null.
                    holder.goods.shareData?.let { shareData ->
                        Share.share(
                            holder.rootView, PictureSource.ITEM, shareData.title, shareData.content, shareData.imageUrl, shareData.url
                        )
                    }
                }
                ActionType.RELATE_CONTAINER, ActionType.RELATE_COLLECTION, ActionType.RELATE_WEAPON_CASE -> {
                    holder.onRelatedGoodsClick(holder.goods, holder.binding.text.context.asLaunchable())
                }
            }
            // Every branch reaches this line, including the ones that do nothing. Dismissal is
            // posted on the text view 200 ms after the action has been started.
            holder.binding.text.postDelayed({ holder.dismiss() }, 200)
        }
    }
}

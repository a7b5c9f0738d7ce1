/*
 * Shows trade-up contract items as rows of cards, each with a cover goods icon, a colour bar,
 * tags, a goods count, the poster's avatar and name, and a summary. The adapter keeps its own
 * list. `updateItems` replaces that list's contents and redraws every row. `onBindViewHolder`
 * passes one item to the holder's `bind`. `bind` stores the item, and the click listeners set up
 * in `init` read it only when tapped. Tapping the card opens the contract entry, and tapping the
 * user area opens that user's profile.
 */
package com.netease.buff.discovery.finder.ui.activity

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.tradeUpContract.model.TradeUpContractItem
import com.netease.buff.databinding.ItemTradeUpContractBinding
import com.netease.buff.R
import extensions.activity
import extensions.toLaunchable
import extensions.color
import extensions.doOnClick
import extensions.dp
import util.getDrawable
import extensions.hide
import util.layoutInflater
import extensions.loadImage
import extensions.resolveColor
import extensions.show
import extensions.string
import ui.dialog.HighlightTextFormatter
import app.jumper.ContractNavigator
import app.listing.router.ProfileRouter
import tag.TagBinder

class BrameDorContractAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class BrameDorContractViewHolder(val binding: ItemTradeUpContractBinding): RecyclerView.ViewHolder(binding.root) {
        init {
            // Listeners are attached once per holder and read `item` at click time, so they always
            // act on the most recent `bind`; before any bind, `item` is null and a tap does
            // nothing.
            binding.root.doOnClick {
                item?.entry?.let {
                    ContractNavigator.navigate(binding.root.context.activity(), it)

                }
            }
            binding.userClickArea.doOnClick {
                item?.userInfo?.userId?.let {
                    // The activity argument is the context only when it is a `BuffActivity`;
                    // otherwise null is passed.
                    ProfileRouter.openProfile(binding.root.context.toLaunchable(), userId = it, game = PersistentConfig.currentGame, kind = ProfileRouter.ProfileKind.SOCIAL, target = ProfileRouter.ProfileTarget.LISTING, activity = binding.root.context as? BuffActivity)
                }
            }
        }

        private val resources by lazy { binding.root.resources }

        /**
         * Used as both the width and the height of the summary drawable's bounds, so the icon is
         * 12dp square.
         */
        private val tagPadding by lazy { resources.dp(12) }

        /**
         * Built once per holder on first use, then reused on every bind. Explicit bounds are
         * required because `setCompoundDrawables` draws a drawable at its own bounds.
         */
        private val backgroundDrawable by lazy {
            val d = binding.root.getDrawable(R.drawable.ic_summary)
            d.setTint(resources.color(R.color.text_default))
            d.setBounds(0, 0, tagPadding, tagPadding)
            d
        }

        /**
         * Only these two views exist, so at most two short tags are ever shown.
         */
        private val tagViews = listOf(
            binding.tag1,
            binding.tag2,
        )

        private val tagBinders = tagViews.map { TagBinder(it) }

        var item: TradeUpContractItem? = null

        /**
         * A null colour hides the bar. Tags are paired with views by index: unused views are
         * hidden, extra tags are dropped, and a blank tag hides its view while still using up its
         * slot. For example, [("A", red), (" ", blue), ("C", green)] shows A on tag1, hides tag2,
         * and never shows C.
         */
        private fun bindColorBarAndTags(tagsAndColorsShort: List<Pair<String, Int>>?, colorbarColor: Int?) {
            if (colorbarColor == null) {
                binding.colorBar.hide()
            }
            else {
                binding.colorBar.show()
                binding.colorBar.setBackgroundColor(colorbarColor)
            }

            if (tagsAndColorsShort.isNullOrEmpty()) {
                tagViews.forEach { it.hide() }
            }
            else {
                var i = 0
                tagBinders.forEach { binder ->
                    val view = binder.view
                    if (i >= tagsAndColorsShort.size) {
                        view.hide()
                    }
                    else {
                        val (text, color) = tagsAndColorsShort[i]
                        if (text.isBlank()) {
                            view.hide()
                        }
                        else {
                            view.show()
                            view.setTextColor(color)
                            view.setBackgroundColor(resolveColor(R.color.tag_background))
                            binder.text = text
                        }
                    }
                    i++
                }
            }
        }

        /**
         * Every view is set on each call, so a recycled holder never keeps values from its
         * previous item.
         */
        fun bind(item: TradeUpContractItem) {
            // This is the field the click listeners in `init` read.
            this.item = item

            binding.name.hide()

            // Falls back to a default icon when the cover goods has none
            binding.goodsIcon.loadImage(item.coverGoodsInfo?.iconUrl ?: "https://cdn.example/images/default-goods-icon", "730")

            // A missing cover goods gives null for both arguments, which hides the colour bar and
            // both tags.
            bindColorBarAndTags(item.coverGoodsInfo?.tagsAndColorsShort, item.coverGoodsInfo?.colorBarColor)

            binding.goodsCount.text = string(
                R.string.contract_goods_count,
                item.goodsCount,
            )

            // Visibility depends on `extraTag`, while the text comes from `extraTagText`.
            if (item.coverGoodsInfo?.extraTag == null) {
                binding.tag3.hide()
            }
            else {
                binding.tag3.show()
                binding.tag3.text = item.coverGoodsInfo?.extraTagText
            }

            // With no user info, a null avatar URL and a null name are passed on.
            val user = item.userInfo?.user
            binding.avatar.loadImage(user?.avatar, centerCrop = true, circleCrop = true)
            // The name shows in the default text color.
            binding.userName.setTextColor(resolveColor(R.color.text_default))
            binding.userName.text = user?.displayName(resources)
            // The same drawable instance is set on every bind of this holder.
            binding.summary.setCompoundDrawables(backgroundDrawable, null, null, null)
            binding.summary.text = HighlightTextFormatter.format(item.summary)
        }
    }

    /**
     * Only `updateItems` changes this list from within this class.
     */
    val items = mutableListOf<TradeUpContractItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemTradeUpContractBinding.inflate(parent.layoutInflater, parent, false)
        return BrameDorContractViewHolder(binding)
    }

    override fun getItemCount() = items.size

    fun updateItems(newData: List<TradeUpContractItem>) {
        items.clear()
        items.addAll(newData)
        // Every row is rebound, because no per-item change information is computed.
        notifyDataSetChanged()
    }

    /**
     * Only `BrameDorContractViewHolder` is ever created, so other holder types are skipped without
     * binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BrameDorContractViewHolder -> {
                holder.bind(items[position])
            }
        }
    }
}

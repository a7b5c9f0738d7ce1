package app.market.related

import androidx.annotation.StringRes
import com.netease.buff.R
import com.netease.buff.market.model.MarketGoods

/**
 * A row of the goods page's action sheet ([ActionViewHolder]): the goods on the Steam market, the
 * buying help, the goods' wiki entry, sharing the goods, and the goods related to it (the
 * collections it comes in, or the goods a container or weapon case holds).
 */
enum class ActionType(@StringRes val labelRes: Int) {
    STEAM(R.string.goods_action_steam),
    MODE_HELP(R.string.goods_action_help),
    WIKI(R.string.goods_action_wiki),
    SHARE(R.string.goods_action_share),
    RELATE_COLLECTION(R.string.goods_action_related_collection),
    RELATE_CONTAINER(R.string.goods_action_related_container),
    RELATE_WEAPON_CASE(R.string.goods_action_related_weapon_case);

    companion object {
        /**
         * The rows [goods] offers: the Steam market and the help always, the wiki and sharing when
         * the goods has them, and its related goods when it comes in a container or is one.
         */
        fun of(goods: MarketGoods): List<ActionType> = listOfNotNull(
            STEAM,
            MODE_HELP,
            WIKI.takeIf { goods.wikiLink != null },
            SHARE.takeIf { goods.shareData != null },
            when {
                goods.isContainer == true -> if (goods.containerType?.contains("weapon_case") == true) RELATE_WEAPON_CASE else RELATE_CONTAINER
                !goods.containers.isNullOrEmpty() -> RELATE_COLLECTION
                else -> null
            }
        )
    }
}

/*
 * Shows one related variant of a goods item as a two-line cell with its name and its price or an
 * unavailable label. The cell for currentGoodsId is highlighted. bind stores the item, and the
 * click handler reads it. On a tap, computeDisplayName builds the target's name by rewriting the
 * current goods name. The click callback then gets the game, the header, the view, the item, that
 * name and the current tab. Taps on the current variant, or while no tab is current, do nothing.
 */
package app.market.related

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import app.like.TagDisplayConfig
import app.like.formatCurrencyFromDefaultString
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.MarketGoodsHeader
import com.netease.buff.market.model.MarketGoodsRelative
import com.netease.buff.R
import ui.dialog.BaseAdapter
import extensions.appendSpanned
import util.bindClick
import util.getColor
import util.getString

internal class RelatedGoodsViewHolder(
    /** dota2 和 csgo 的 currentGoodsId */
    private val currentGoodsId: String,

    /** dota2 和 csgo 的 gameId */
    private val gameId: String,

    private val goods: MarketGoodsHeader,
    view: TextView,
    private val onRelatedGoodsViewHolderClicked: (gameId: String, goods: MarketGoodsHeader, view: TextView, item: MarketGoodsRelative, text: String, tab: MarketGoodsRouter.MarketGoodsTab) -> Unit,
    private val getCurrentTab: () -> MarketGoodsRouter.MarketGoodsTab?,
) : BaseAdapter.ViewHolder<MarketGoodsRelative>(view) {
    /**
     * Set only in bind, so a click before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var item: MarketGoodsRelative
    val textView: TextView = view

    init {
        textView.bindClick {
            // 点击当前商品时不跳转
            if (currentGoodsId == item.goodsId) {
                return@bindClick
            }
            // With no current tab the click is dropped.
            val tab = getCurrentTab() ?: return@bindClick
            onRelatedGoodsViewHolderClicked(gameId, goods, textView, item, computeDisplayName(), tab)
        }
    }

    private val selectedBackgroundColor = -12233876 // 0xFF45536C
    private val normalTextColor = -8287331// 0xFF818B9D
    private val unavailableColor = -1065251939 // 0xC0818B9D

    /**
     * matchName is the label of the current goods' own entry in its related list. The result is
     * goods.name, unchanged, when that label is missing or blank, when the game is neither dota2
     * nor csgo, when the target is unavailable, or when no csgo tag rule matches.
     */
    private fun computeDisplayName(): String {
        val matchName = goods.relatedGoods?.firstOrNull { it.goodsId == goods.goodsId }?.name
        if (matchName != null && matchName.isNotBlank()) {
            if (gameId == "dota2") {
                if (item.isUnavailable) {
                    return goods.name
                }

                // Standard labels map to an empty string. If the current name is "Foo" and the
                // target is "Inscribed", then currentName is "", so replaceFirst matches at the
                // start and gives "Inscribed Foo". A Standard target replaces the label with ""
                // instead, and trim removes the leftover space.
                val currentName = standardNames[matchName] ?: matchName

                val targetName = standardNames[item.name] ?: item.name
                return goods.name.replaceFirst(currentName, if (currentName.isEmpty()) "$targetName " else targetName).trim()
            } else if (gameId == "csgo") {
                if (item.isUnavailable) {
                    return goods.name
                }
                return when {
                    // Weapons replace every occurrence of the current label with the target label.
                    GoodsTag.isWeaponType(goods.tags) -> goods.name.replace(matchName, item.name)
                    GoodsTag.isMusicKit(goods.tags) -> {
                        when{
                            // Choosing StatTrak inserts the label before the first " | " in
                            // Chinese and prefixes it in the other languages. The else path
                            // removes StatTrak, drops empty brackets and collapses spaces, so
                            // "StatTrak™ X | Y" becomes "X | Y".
                            item.name == "StatTrak\u2122"->{ //用户选择 StatTrak时
                                when (TagDisplayConfig.currentLanguage()){
                                    TagDisplayConfig.Language.CHINESE -> goods.name.replaceFirst(" | ","（StatTrak™） | ")
                                    TagDisplayConfig.Language.RUSSIAN,TagDisplayConfig.Language.ESPANIA,TagDisplayConfig.Language.PORTUGEE,TagDisplayConfig.Language.ENGLISH
                                    ->"StatTrak™ " + goods.name
                                }
                            }
                            else-> goods.name.replace("StatTrak\u2122","").replace("()"," ").replace("（）"," ").replace(Regex("\\s+")," ").trim()
                        }
                    }
                    GoodsTag.isStickerTool(goods.tags)->{ //贴纸
                        when{
                            // A Normal target removes the current label and the empty brackets
                            // around it.
                            normalNames.contains(item.name) -> goods.name.replace(matchName,"").replace("()"," ").replace("（）"," ").replace(Regex("\\s+")," ").trim()
                            // When the current sticker is Normal, the target label goes just
                            // before the second '|', or at the end if there is only one. For
                            // example, "Sticker | A | B" with Holo in English gives "Sticker | A
                            // (Holo) | B".
                            normalNames.contains(matchName) ->{
                                var targetName =goods.name
                                val index = targetName.indexOf('|')
                                // If '|' is first, missing, or last, the name is returned
                                // unchanged.
                                if(index > 0 && targetName.length > index +1){
                                    //如果index==-1 则|不在中间
                                    val label = when (TagDisplayConfig.currentLanguage()){
                                        TagDisplayConfig.Language.CHINESE -> "（${item.name}）"
                                        TagDisplayConfig.Language.RUSSIAN,TagDisplayConfig.Language.ESPANIA,TagDisplayConfig.Language.PORTUGEE,TagDisplayConfig.Language.ENGLISH
                                        ->" (${item.name}) "
                                    }
                                    val jndex = targetName.indexOf('|',index+1)
                                    targetName = if (jndex == -1) targetName + label else targetName.substring(0, jndex).trim() + label + targetName.substring(jndex,targetName.length)
                                    // Collapses the double spaces left where the padded label
                                    // meets existing spaces.
                                    targetName =  targetName.replace("  "," ")
                                }
                                targetName
                            }
                            else->goods.name.replace(matchName,item.name)
                        }
                    }
                    else -> goods.name
                }
            }
        }
        return goods.name
    }

    override fun bind(position: Int, item: MarketGoodsRelative) {
        this.item = item
        val isCurrent = item.goodsId == currentGoodsId
        textView.text = SpannableStringBuilder().apply {
            appendSpanned(item.name)
            appendSpanned("\n")
            // A zero price or a zero count shows the unavailable text instead of a formatted
            // price. The current item uses theme colors for this text, and the other items use the
            // fixed ARGB values above.
            if (item.price.toFloat() == 0f || item.num == 0) {
                val color = if (isCurrent) getColor(R.color.textHighlight) else unavailableColor
                appendSpanned(getString(R.string.price_unavailable), ForegroundColorSpan(color))
            } else {
                val color = if (isCurrent) getColor(R.color.warning) else normalTextColor
                appendSpanned("${item.price.formatCurrencyFromDefaultString()} ", ForegroundColorSpan(color))
            }
        }

        // Every branch sets both background and text color, so a recycled view keeps no styling
        // from its last item. Unavailable items get the plain background, and available ones get
        // the bordered one.
        if (!isCurrent) {
            if (item.isUnavailable) {
                textView.setBackgroundResource(R.drawable.round_background_transparent)
            } else {
                textView.setBackgroundResource(R.drawable.round_border_transparent)
            }
            textView.setTextColor(normalTextColor)
        } else {
            textView.setBackgroundColor(selectedBackgroundColor)
            textView.setTextColor(getColor(R.color.warning))
        }
    }

    companion object{
        /**
         * Both keys map to "", which marks the plain variant as having no label inside the goods
         * name. normalNames plays the same role for stickers.
         */
        private val standardNames = mapOf("Standard" to "","普通" to "")
        private val normalNames = listOf("Normal","普通")
    }
}

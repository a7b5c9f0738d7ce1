package ff

import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.tradeUpContract.model.GoodsGroup
import com.netease.buff.tradeUpContract.model.TradeUpContractHistory
import com.netease.buff.tradeUpContract.model.TradeUpContractUserInfo

/**
 * One section of a trade-up contract's detail list: its title, its ingredients, its possible
 * outcomes, or the author's history. Ingredient and outcome sections list their goods in
 * [groups]; a collapsed section keeps them in [collapsedGroups] instead.
 */
data class ContractItem(
    val type: ItemType,
    val title: String? = null,
    val createdTime: Long? = null,
    val hotCount: Long? = null,
    var commentCount: Long? = null,
    val userInfo: TradeUpContractUserInfo? = null,
    val history: List<TradeUpContractHistory> = emptyList(),
    val ingredients: MutableList<CustomizeGoods> = mutableListOf(),
    val groups: MutableList<GoodsGroup> = mutableListOf(),
    val collapsedGroups: MutableList<GoodsGroup> = mutableListOf(),
    var expanded: Boolean = true,
    val averageCost: Double? = null,
    val averageIncome: Double? = null,
    val coverageText: String? = null,
    val returnRate: Double? = null
) {
    /** Shows [count] as the section's comment count. */
    fun updateCommentCount(count: Long) {
        commentCount = count
    }

    /** The goods this section holds, placeholders aside. */
    val selectedGoods: List<CustomizeGoods>
        get() = ingredients.filter { !it.isPlaceholder }

    /** The free slots left of the ten ingredients a contract takes. */
    val remainingSlots: Int
        get() = 10 - selectedGoods.size

    enum class ItemType {
        TITLE,
        INGREDIENT,
        OUTCOME,
        HISTORY
    }
}

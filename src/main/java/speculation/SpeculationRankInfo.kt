/*
 * A ranked speculation entry for paged lists. uniqueId is just id, while equals and hashCode cover
 * every field, so an entry with the same id but a new price or rate keeps its identity yet
 * compares unequal.
 */
package speculation

import app.paging.UniqueIdProvider

import com.netease.buff.speculation.model.SpeculationGoodsInfo

class SpeculationRankInfo(
    val id: String,
    val goods: SpeculationGoodsInfo,
    val buffPrice: String,
    val steamPrice: String,
    val rate: String,
    val dailyTradeCount: Int
) : UniqueIdProvider {

    override val uniqueId: String
        get() = id

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SpeculationRankInfo) return false

        if (id != other.id) return false
        // goods is compared through SpeculationGoodsInfo's own equals, so that definition decides
        // whether two entries match.
        if (goods != other.goods) return false
        if (buffPrice != other.buffPrice) return false
        if (steamPrice != other.steamPrice) return false
        if (rate != other.rate) return false
        if (dailyTradeCount != other.dailyTradeCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + goods.hashCode()
        result = 31 * result + buffPrice.hashCode()
        result = 31 * result + steamPrice.hashCode()
        result = 31 * result + rate.hashCode()
        // The Int count is added directly, continuing the 31-multiplier chain that starts from id.
        result = 31 * result + dailyTradeCount
        return result
    }

    override fun toString(): String {
        return "SpeculationRankInfo(id=$id, goods=$goods, buffPrice=$buffPrice, steamPrice=$steamPrice, rate=$rate, dailyTradeCount=$dailyTradeCount)"
    }
}

package appdata

import com.netease.buff.market.search.model.ESportsTournamentData
import com.netease.buff.market.search.model.TaggedItem

/**
 * The data loaded for the e-sports, sticker and patch filters, kept for the life of the app so
 * saved filter values (ids) can be shown as the items they name.
 */
object ESportsDataHolder {

    /** The last tournament data loaded, or null before any. */
    @Volatile
    var esportsData: ESportsTournamentData? = null

    /** The tagged items (stickers, patches, ...) loaded so far. */
    @Volatile
    var taggedItems: List<TaggedItem> = emptyList()
}

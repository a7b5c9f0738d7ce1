package bramedor.contract

import preference.BooleanConfigItem
import app.settings.KeyJoiner
import com.netease.buff.tradeUpContract.model.TradeUpContractFloatMode

object BrameDorContractPrefs: KeyJoiner() {

    fun saveContractEditSite(draft: String?) {
        store.put(domainKey("contract_edit_site", "csgo"), draft)
    }

    fun getContractEditSite() = store.get(domainKey("contract_edit_site", "csgo"))

    /**
     * The when lists both modes and has no else, so a new mode will not compile here until it gets
     * its own key.
     */
    fun getCustomizeGoodsList(mode: TradeUpContractFloatMode) = when (mode) {
        TradeUpContractFloatMode.FLOAT -> store.get(domainKey("contract_customize_goods_list_float", "csgo"))
        TradeUpContractFloatMode.NO_FLOAT -> store.get(domainKey("contract_customize_goods_list_no_float", "csgo"))
    }

    fun setCustomizeGoodsList(mode: TradeUpContractFloatMode, texts: String) {
        when (mode) {
            TradeUpContractFloatMode.FLOAT -> store.put(domainKey("contract_customize_goods_list_float", "csgo"), texts)
            TradeUpContractFloatMode.NO_FLOAT -> store.put(domainKey("contract_customize_goods_list_no_float", "csgo"), texts)
        }
    }

    /**
     * 是否已关闭 copyRight 提示
     */
    private val copyRightNoteDismissedItem = BooleanConfigItem("trade_up_contract_copyright_note_dismissed", false)

    var brameDorContractCopyRightNoteDismissed: Boolean by copyRightNoteDismissedItem

    /**
     * The getter of isCopyRightNoteDismissed below would otherwise have this same JVM signature,
     * so JvmName renames that getter.
     */
    fun isCopyRightNoteDismissed(): Boolean = brameDorContractCopyRightNoteDismissed

    /** Same as [brameDorContractCopyRightNoteDismissed]. */
    @get:JvmName("copyRightNoteDismissed")
    @set:JvmName("copyRightNoteDismissed")
    var isCopyRightNoteDismissed: Boolean
        get() = brameDorContractCopyRightNoteDismissed
        set(value) {
            brameDorContractCopyRightNoteDismissed = value
        }

    /**
     * This function's JVM signature would clash with the setter of isCopyRightNoteDismissed, which
     * is why that setter is renamed as well.
     */
    fun setCopyRightNoteDismissed(dismissed: Boolean) {
        brameDorContractCopyRightNoteDismissed = dismissed
    }

}

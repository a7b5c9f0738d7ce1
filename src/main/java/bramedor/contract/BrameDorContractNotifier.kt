package bramedor.contract

import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.tradeUpContract.model.TradeUpContractFloatMode
import com.netease.buff.tradeUpContract.ui.detail.BrameDorContractDetailEditActivity
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the registered listeners what [BrameDorContractState] did to the contract being edited:
 * goods added, replaced or removed (each also a change of the selection), the rarity and quality
 * filters, whether it has ingredients, saved or cleared, its float mode, strategy and title, and
 * the outcome picked. Listeners are called on the caller's thread, in the order they were added.
 * The contract editor knows it as BrameDorContractEvents.
 */
object BrameDorContractNotifier {

    /** What a screen hears of the edited contract; each event is a no-op unless overridden. */
    interface Listener {
        fun onHasIngredientsChanged(hasIngredients: Boolean) {}

        fun onContractSaved(contractId: String) {}

        fun onContractCleared() {}

        fun onGoodsAdded(goods: CustomizeGoods) {}

        fun onGoodsUpdated(index: Int, goods: CustomizeGoods) {}

        fun onGoodsRemoved(goods: List<CustomizeGoods>) {}

        fun onFiltersChanged(rarityName: String?, qualityName: String?) {}

        fun onFloatModeChanged(mode: TradeUpContractFloatMode) {}

        /** The outcome [goods] was picked (by the asset [assetId], or its own id where it has none). */
        fun onOutcomesSelected(assetId: String, goods: CustomizeGoods) {}

        fun onStrategyChanged(strategy: BrameDorContractStrategy, index: Int) {}

        fun onContractTitleChanged(sender: BrameDorContractDetailEditActivity, title: String) {}

        /** The ingredients or outcomes changed, or another contract was started. */
        fun onSelectionChanged() {}
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyHasIngredients(hasIngredients: Boolean) = listeners.forEach { it.onHasIngredientsChanged(hasIngredients) }

    fun notifyContractSaved(contractId: String) = listeners.forEach { it.onContractSaved(contractId) }

    fun notifyContractCleared() = listeners.forEach { it.onContractCleared(); it.onSelectionChanged() }

    fun notifyGoodsAdded(goods: CustomizeGoods) = listeners.forEach { it.onGoodsAdded(goods); it.onSelectionChanged() }

    fun notifyGoodsUpdated(index: Int, goods: CustomizeGoods) = listeners.forEach { it.onGoodsUpdated(index, goods); it.onSelectionChanged() }

    fun notifyGoodsRemoved(goods: List<CustomizeGoods>) = listeners.forEach { it.onGoodsRemoved(goods); it.onSelectionChanged() }

    fun notifySelectionChanged() = listeners.forEach { it.onSelectionChanged() }

    fun notifyFloatModeChanged(mode: TradeUpContractFloatMode) = listeners.forEach { it.onFloatModeChanged(mode) }

    fun notifyOutcomesSelected(assetId: String, goods: CustomizeGoods) = listeners.forEach { it.onOutcomesSelected(assetId, goods) }

    fun notifyStrategyChanged(strategy: BrameDorContractStrategy, index: Int) = listeners.forEach { it.onStrategyChanged(strategy, index) }

    fun notifyContractTitleChanged(sender: BrameDorContractDetailEditActivity, title: String) =
        listeners.forEach { it.onContractTitleChanged(sender, title) }

    /** Ends the contract being edited ([BrameDorContractState.clearContract]); its screens hear it as cleared. */
    fun clearContracts() = BrameDorContractState.clearContract()

    fun notifyFiltersChanged(rarityName: String?, qualityName: String?) = listeners.forEach { it.onFiltersChanged(rarityName, qualityName) }
}

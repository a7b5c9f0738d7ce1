package bramedor.contract

import com.netease.buff.tradeUpContract.model.CustomizeGoods
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the registered listeners what [BrameDorContractState] did to the contract being edited:
 * goods added, replaced or removed, the rarity and quality filters, whether it has ingredients,
 * saved or cleared. Listeners are called on the caller's thread, in the order they were added.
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

    fun notifyContractCleared() = listeners.forEach { it.onContractCleared() }

    fun notifyGoodsAdded(goods: CustomizeGoods) = listeners.forEach { it.onGoodsAdded(goods) }

    fun notifyGoodsUpdated(index: Int, goods: CustomizeGoods) = listeners.forEach { it.onGoodsUpdated(index, goods) }

    fun notifyGoodsRemoved(goods: List<CustomizeGoods>) = listeners.forEach { it.onGoodsRemoved(goods) }

    fun notifyFiltersChanged(rarityName: String?, qualityName: String?) = listeners.forEach { it.onFiltersChanged(rarityName, qualityName) }
}

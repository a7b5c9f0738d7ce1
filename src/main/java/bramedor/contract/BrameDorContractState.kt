/*
 * Holds the single trade-up contract being edited as process-wide state: whether editing is
 * active, its id, title, status, float mode and strategy, the ingredient and outcome lists, and
 * the rarity and quality names that later ingredients must match. saveContract and startContract
 * load a contract, and clearContract empties it. The add, update and remove methods act only while
 * the contract is active, and most changes are reported through BrameDorContractNotifier. Drafts
 * of new contracts and the custom goods list of each mode are stored as JSON through
 * BrameDorContractPrefs. The last properties work out cost, expected income, return rate and
 * coverage from the ingredients and outcomes.
 */
package bramedor.contract

import android.content.Context
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.R
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.tradeUpContract.model.CustomizeGoodsListContainer
import com.netease.buff.tradeUpContract.model.TradeUpContractDraft
import com.netease.buff.tradeUpContract.model.TradeUpContractFloatMode
import com.netease.buff.tradeUpContract.model.ContractStatus
import ui.dialog.DialogBuilderHelper
import ui.dialog.FormEncoder
import util.showToast

object BrameDorContractState {

    /**
     * saveContract (and so startContract) sets this true, and clearContract sets it false. While
     * it is false, the add, update and remove methods and notifyFilters leave the contract
     * unchanged.
     */
    var contractActive: Boolean = false
        private set

    /**
     * In FLOAT mode canAddGoods refuses goods without a float value. clearContract keeps the mode,
     * and startContract passes the current one on.
     */
    var floatMode: TradeUpContractFloatMode = TradeUpContractFloatMode.FLOAT
        private set

    /**
     * 合同id
     */
    var contractId: String? = null
        private set

    /**
     * 合同名称
     */
    var contractTitle: String? = null
        private set

    /**
     * 稀有度名称
     */
    var rarityName: String? = null
        private set

    /**
     * 品质名称
     */
    var qualityName: String? = null
        private set

    /**
     * saveContract clears both this flag and dirty. dirty is set by tryAddGoods, updateGoodsAt,
     * removeGoods and setOutcomeOption, and markSaved clears it again.
     */
    private var dirtyOutcomes = false

    /**
     * 合同是否编辑过
     */
    private var dirty = false

    /**
     * 合同状态
     */
    var state: ContractStatus = ContractStatus.DRAFT
        private set

    /**
     * 是否启用筛选
     */
    var hasIngredients = false
        private set
    /**
     * 合同物品列表原料和结果
     */
    private val ingredientList = ArrayList<CustomizeGoods>()
    /**
     * Both lists are private and changed in place. ingredients and outcomes hand out copies, so
     * callers cannot change the lists, and a copy taken earlier does not follow later edits.
     */
    private val outcomeList = ArrayList<CustomizeGoods>()

    val ingredients: List<CustomizeGoods>
        get() = ingredientList.toList()

    val outcomes: List<CustomizeGoods>
        get() = outcomeList.toList()

    /** 保存草稿 */
    fun persistDraft(draft: TradeUpContractDraft?) {
        if (draft == null) {
            BrameDorContractPrefs.saveContractEditSite(null)
        } else {
            // The draft is encoded to JSON right away, so later changes to the lists it refers to
            // are not saved.
            BrameDorContractPrefs.saveContractEditSite(FormEncoder.instance.toJson(draft, TradeUpContractDraft::class.java))
        }
    }

    /** 保存草稿后清空合同数据 */
    fun saveDraftAndClear() {
        // Only a new contract (one with no id) is kept as a draft and cleared; a contract with an
        // id is left as it is. Saving must come before clearContract, which empties the very lists
        // the draft is built from.
        if (contractId == null) {
            saveNewDraft()
            clearContract()
        }
    }

    fun loadDraft(): TradeUpContractDraft? {
        // A missing stored draft is read as an empty string before parsing.
        val json = BrameDorContractPrefs.getContractEditSite() ?: ""
        return FormEncoder.instance.parser().fromJson(json, TradeUpContractDraft::class.java, false, false)
    }

    /** 保存新的草稿 */
    private fun saveNewDraft() {
        if (contractId != null) return
        // An empty contract writes nothing, so a draft saved earlier stays in place. Because of
        // the check above, contractId is null in every draft built here.
        if (ingredientList.isEmpty()) return
        val draft = TradeUpContractDraft(floatMode, contractId, contractTitle, ingredientList, outcomeList)
        persistDraft(draft)
    }

    fun saveContract(mode: TradeUpContractFloatMode, contractId: String? = null, contractTitle: String? = null,
                     ingredients: List<CustomizeGoods> = ArrayList(),
                     outcomes: List<CustomizeGoods> = ArrayList(),
                     state: ContractStatus? = null) {
        // Marks editing active and replaces the id, title, mode and both lists. The list arguments
        // are copied in, so later changes to them do not reach the contract.
        contractActive = true
        floatMode = mode
        this.contractId = contractId
        this.contractTitle = contractTitle
        // A null state keeps the previous status. This is how startContract keeps an existing
        // contract's status while a new contract becomes DRAFT.
        if (state != null) {
            this.state = state
        }
        ingredientList.clear()
        ingredientList.addAll(ingredients)
        if (ingredients.isEmpty()) {
            rarityName = null
            qualityName = null
        } else {
            // The first ingredient sets the filter names that later ingredients must match. If it
            // has no rarity or quality tag, that name stays null.
            rarityName = getRarityTag(ingredients.first())?.name
            qualityName = getQualityTag(ingredients.first())?.name
            // Listeners hear only about a non-empty list here; loading an empty list sends no
            // notifyHasIngredients(false).
            BrameDorContractNotifier.notifyHasIngredients(true)
        }
        outcomeList.clear()
        outcomeList.addAll(outcomes)
        dirtyOutcomes = false
        dirty = false
        // Any loaded ingredient turns hasIngredients on, just as choosing to filter in
        // tryAddGoods's dialog does.
        hasIngredients = ingredients.isNotEmpty()
    }

    /** 当前保存的合同标记已保存*/
    fun markSaved() {
        dirty = false
        // Listeners are told only when the contract has an id; a new contract just loses its dirty
        // mark.
        contractId?.let { BrameDorContractNotifier.notifyContractSaved(it) }
    }

    /** 清空当前合同 */
    fun clearContract() {
        // The float mode, strategy, outcome options, isUntitled and the dirty flags survive
        // clearing. startContract sets all of them again except the float mode.
        contractActive = false
        contractId = null
        contractTitle = null
        ingredientList.clear()
        outcomeList.clear()
        rarityName = null
        qualityName = null
        state = ContractStatus.DRAFT
        hasIngredients = false
        BrameDorContractNotifier.notifyContractCleared()
    }

    /** 保存自定义物品列表 */
    fun saveCustomizeGoodsList(mode: TradeUpContractFloatMode, list: List<CustomizeGoods>) {
        // Each float mode has its own stored list, written whole as one JSON container.
        val json = FormEncoder.instance.toJson(CustomizeGoodsListContainer(list), CustomizeGoodsListContainer::class.java)
        BrameDorContractPrefs.setCustomizeGoodsList(mode, json)
    }

    /** 读取自定义物品列表 */
    fun loadCustomizeGoodsList(mode: TradeUpContractFloatMode): List<CustomizeGoods> {
        // Both a missing stored list and a parse that yields null give an empty list instead of
        // null.
        val json = BrameDorContractPrefs.getCustomizeGoodsList(mode) ?: return arrayListOf()
        return FormEncoder.instance.parser().fromJson(json, CustomizeGoodsListContainer::class.java,
            false, false)?.items ?: arrayListOf()
    }

    fun replaceGoodsAt(initPos: Int, updateGoods: CustomizeGoods) {
        // There is no bounds check here, so an index outside the list throws
        // IndexOutOfBoundsException. updateGoodsAt checks the index before calling.
        ingredientList[initPos] = updateGoods
        // The index sent is the first position holding an element equal to updateGoods. That is
        // initPos unless an equal element sits earlier in the list.
        BrameDorContractNotifier.notifyGoodsUpdated(ingredientList.indexOf(updateGoods), updateGoods)
    }

    fun setOutcomes(newOutcomes: List<CustomizeGoods>) {
        outcomeList.clear()
        // No notification is sent here. setOutcomeOption notifies after it calls this.
        outcomeList.addAll(newOutcomes)
    }

    private fun addGoodsInternal(goods: CustomizeGoods) {
        // Adds without any check or limit, so callers must validate first.
        ingredientList.add(goods)
        BrameDorContractNotifier.notifyGoodsAdded(goods)
    }

    fun isExcluded(tags: Map<String, GoodsTag>): Boolean {
        // Applies canAddGoods's type rules without toasts and without the active and float checks.
        // A null rarityName or qualityName puts no limit on that tag. For example, with
        // qualityName null and rarityName R, a firearm of normal quality but rarity S is excluded.
        if (!GoodsTag.isFirearm(tags)) {
            return true
        }
        if (GoodsTag.isRareRarity(tags)) {
            return true
        }
        if (!GoodsTag.isNormalOrStrangeQuality(tags)) {
            return true
        }
        if (qualityName != null && tags["quality"]?.name != qualityName) {
            return true
        }
        if (rarityName != null && tags["rarity"]?.name != rarityName) {
            return true
        }
        return false
    }

    fun canAddGoods(context: Context, addedGoods: CustomizeGoods,
                    checkFloat: Boolean = true, checkRarity: Boolean = true, checkQuality: Boolean = true): Boolean {
        // The checks run in this order and stop at the first failure, whose toast tells the user
        // why. A goods missing the quality or rarity tag has a null name there, so it fails
        // whenever that filter is set.
        if (!contractActive) {
            // 未激活
            context.showToast(R.string.bramedor_contract_fail_inactive)
            return false
        }
        if (!GoodsTag.isFirearm(addedGoods.tags)) {
            // 排除 非枪械
            context.showToast(R.string.bramedor_contract_fail_not_firearm)
            return false
        }
        if (GoodsTag.isRareRarity(addedGoods.tags)) {
            // 排除不可选的稀有度
            context.showToast(R.string.bramedor_contract_fail_rare_select)
            return false
        }
        if (!GoodsTag.isNormalOrStrangeQuality(addedGoods.tags)) {
            // 普通和暗金可选
            context.showToast(R.string.bramedor_contract_fail_quality_select)
            return false
        }
        // Only FLOAT mode needs a float value. Null and empty both count as missing, and passing
        // checkFloat false skips this check.
        if (checkFloat && addedGoods.floatValue.isNullOrEmpty() && floatMode == TradeUpContractFloatMode.FLOAT) {
            // 无磨损值
            context.showToast(R.string.bramedor_contract_fail_not_float)
            return false
        }
        if (checkQuality && qualityName != null && addedGoods.tags["quality"]?.name != qualityName) {
            // 品质不匹配
            context.showToast(R.string.bramedor_contract_fail_quality_type)
            return false
        }
        if (checkRarity && rarityName != null && addedGoods.tags["rarity"]?.name != rarityName) {
            // 稀有度不匹配
            context.showToast(R.string.bramedor_contract_fail_rare_type)
            return false
        }

        return true
    }

    /**
     * This method checks only the active state, the limit of 10 ingredients and the filter names.
     * It counts placeholder entries toward the limit.
     */
    fun tryAddGoods(context: Context, goods: CustomizeGoods) {
        if (!contractActive) return
        val currentList = ingredientList
        if (currentList.size >= 10) {
            BuffActivity.showToast(context, context.getString(R.string.bramedor_contract_fail_max_limit), 0)
            return
        }
        dirty = true
        val rarity = getRarityTag(goods)
        val quality = getQualityTag(goods)
        // For the first ingredient, when no filters are set yet, the goods is added only after the
        // user presses a dialog button. The list is therefore still empty when this method
        // returns.
        if (rarityName == null && qualityName == null && currentList.isEmpty()) {
            DialogBuilderHelper.instance.create(context)
                .setTitle(R.string.bramedor_contract_filter_title)
                .setMessage(R.string.bramedor_contract_filter_message)
                .setPositiveButton(R.string.text_no_filter) { _, _ ->
                    rarityName = rarity?.name
                    qualityName = quality?.name
                    // Both buttons take this goods' rarity and quality as the filters. This one
                    // leaves hasIngredients off, so later notifyFilters calls send nothing.
                    hasIngredients = false
                    addGoodsInternal(goods)
                    BrameDorContractNotifier.notifyHasIngredients(true)
                }
                .setNegativeButton(R.string.text_filter) { _, _ ->
                    rarityName = rarity?.name
                    qualityName = quality?.name
                    // This button turns hasIngredients on first, so the notifyFilters call right
                    // after it does reach listeners.
                    hasIngredients = true
                    notifyFilters(rarityName, qualityName)
                    BrameDorContractNotifier.notifyHasIngredients(true)
                    addGoodsInternal(goods)
                }
                .setCancelable(false)
                .show()
        } else {
            // The != comparison lets a goods that lacks the tag pass only when the filter name is
            // null too. For example, rarityName R against a goods with no rarity tag fails.
            if (rarityName != getRarityTag(goods)?.name) {
                BuffActivity.showToast(context, context.getString(R.string.bramedor_contract_fail_rare_type), 0)
                return
            }
            if (qualityName != getQualityTag(goods)?.name) {
                BuffActivity.showToast(context, context.getString(R.string.bramedor_contract_fail_quality_type), 0)
                return
            }
            addGoodsInternal(goods)
        }
    }

    /** Whether the goods entry [id] (an asset id) is already an ingredient of the contract. */
    fun isSelected(id: String): Boolean = ingredientList.any { it.id == id }

    fun getRarityTag(filterGoods: CustomizeGoods) = filterGoods.tags["rarity"]

    fun getQualityTag(filterGoods: CustomizeGoods) = filterGoods.tags["quality"]

    fun updateGoodsAt(context: Context, initPos: Int, updateGoods: CustomizeGoods) {
        if (!contractActive) return
        // Positions out of range are ignored, which also covers an empty list, so replaceGoodsAt
        // always gets a valid index from here.
        if (initPos >= ingredientList.size || initPos < 0) return
        if (ingredientList.isEmpty()) return
        dirty = true
        // Only the filter names are checked here, not canAddGoods's firearm, rarity or quality
        // rules.
        if (rarityName != getRarityTag(updateGoods)?.name) {
            BuffActivity.showToast(context, context.getString(R.string.bramedor_contract_fail_rare_type), 0)
            return
        }
        if (qualityName != getQualityTag(updateGoods)?.name) {
            BuffActivity.showToast(context, context.getString(R.string.bramedor_contract_fail_quality_type), 0)
            return
        }
        replaceGoodsAt(initPos, updateGoods)
    }

    fun removeGoods(goodsList: List<CustomizeGoods>) {
        if (!contractActive) return
        dirty = true
        goodsList.forEach {
            // remove drops the first equal element for each goods, and goods that are not in the
            // list are skipped.
            ingredientList.remove(it)
        }
        // Any non-empty request clears the outcomes, even one that removed nothing.
        if (goodsList.isNotEmpty()) {
            outcomeList.clear()
        }
        if (ingredientList.isEmpty()) {
            // Emptying the list lifts the filters. hasIngredients keeps its value, so
            // notifyFilters(null, null) reaches listeners only if filtering had been chosen.
            rarityName = null
            qualityName = null
            BrameDorContractNotifier.notifyHasIngredients(false)
            notifyFilters(null, null)
        }
        // This is sent every time, even when goodsList is empty.
        BrameDorContractNotifier.notifyGoodsRemoved(goodsList)
    }

    fun notifyFilters(rarity: String?, quality: String?) {
        if (!contractActive) return
        // hasIngredients is on after a non-empty list is loaded or the dialog's filter button is
        // chosen. It is off after the no-filter button or clearContract.
        if (!hasIngredients) return
        BrameDorContractNotifier.notifyFiltersChanged(rarity, quality)
    }

    /** Same as [contractActive]. */
    val isContractActive: Boolean
        get() = contractActive

    /** Whether [contractTitle] is the default title rather than one the user gave. */
    var isUntitled = false
        private set

    /** How the contract treats its ingredients and outcomes, and its curated slot. */
    var contractStrategy = ContractStrategy(BrameDorContractStrategy.UpgradeShrinks)
        private set

    val strategy: BrameDorContractStrategy
        get() = contractStrategy.strategy

    /** Whether the editor shows the outcomes expanded. */
    var isOutcomesExpanded = true

    /** The possible outcomes of the ingredients, as the recipe gave them. */
    var outcomeOptions: List<CustomizeGoods> = emptyList()
        private set

    /**
     * Starts editing the contract [contractId] (null: a new one) with [ingredients] and [outcomes]
     * under [contractTitle], in [strategy]; a new contract is a draft.
     */
    fun startContract(ingredients: MutableList<CustomizeGoods>, outcomes: MutableList<CustomizeGoods>, contractId: String?,
                      contractTitle: String, isUntitled: Boolean,
                      strategy: ContractStrategy = ContractStrategy(BrameDorContractStrategy.UpgradeShrinks)) {
        // saveContract runs first and resets the lists, filters, status and dirty flags. The
        // current floatMode carries over, and only a new contract (null id) is forced to DRAFT.
        saveContract(floatMode, contractId, contractTitle, ingredients, outcomes, if (contractId == null) ContractStatus.DRAFT else null)
        this.isUntitled = isUntitled
        // The starting outcomes also become the outcome options, as a copy.
        outcomeOptions = outcomes.toList()
        isOutcomesExpanded = true
        // setOutcomeOptions reads the strategy set here, so whether it puts in the Custom
        // placeholder depends on this call having run.
        setStrategy(strategy.strategy, strategy.curratedItemIndex)
        BrameDorContractNotifier.notifySelectionChanged()
    }

    /** The contract's state as the server has it. */
    fun updateState(state: ContractStatus) {
        this.state = state
    }

    fun setStrategy(strategy: BrameDorContractStrategy, curratedItemIndex: Int) {
        // Listeners are notified even when the strategy and index are unchanged.
        contractStrategy = ContractStrategy(strategy, curratedItemIndex)
        BrameDorContractNotifier.notifyStrategyChanged(strategy, curratedItemIndex)
    }

    /**
     * The recipe's possible outcomes [options]: they are the outcomes, except in a
     * [BrameDorContractStrategy.Custom] contract, whose outcome is still to be picked among them.
     */
    fun setOutcomeOptions(options: List<CustomizeGoods>) {
        outcomeOptions = options.toList()
        // In Custom, the outcomes become a single unknown entry, which outcomeChances skips.
        // Income, return rate and coverage therefore stay null until setOutcomeOption picks an
        // outcome.
        setOutcomes(if (strategy == BrameDorContractStrategy.Custom) listOf(CustomizeGoods.createUnknown()) else options)
    }

    /**
     * Makes the possible outcome [goodsId] the contract's outcome, got as the asset [assetId];
     * [submit]: confirmed. Ids that are no possible outcome change nothing.
     */
    fun setOutcomeOption(assetId: String, goodsId: String, submit: Boolean) {
        // The option is matched by goods id among outcomeOptions. An id with no match returns
        // before the contract is marked dirty.
        val option = outcomeOptions.firstOrNull { it.id == goodsId } ?: return
        dirty = true
        // The pick replaces all outcomes with one copy of the option, and outcomeOptions stays as
        // it was.
        setOutcomes(listOf(option.copy(realAssetId = assetId, submit = submit)))
        BrameDorContractNotifier.notifySelectionChanged()
    }

    /** Adds [goods] as an ingredient when the contract takes it (else a toast says why not). */
    fun addGoods(context: Context, goods: CustomizeGoods) {
        // canAddGoods shows the toasts for the type rules. tryAddGoods then applies the size limit
        // and, for a first ingredient, the filter dialog.
        if (canAddGoods(context, goods)) {
            tryAddGoods(context, goods)
        }
    }

    /** Keeps [list] as the user's own goods of [mode] ([saveCustomizeGoodsList]). */
    fun setGoods(mode: TradeUpContractFloatMode, list: List<CustomizeGoods>) = saveCustomizeGoodsList(mode, list)

    /**
     * Placeholders are left out of every price and chance figure, although tryAddGoods's limit of
     * 10 counts them.
     */
    private val ingredientsCounted: List<CustomizeGoods>
        get() = ingredientList.filter { !it.isPlaceholder }

    /** Each outcome with its chance: an ingredient's tenth goes to the outcomes of its collection, in equal parts. */
    private fun outcomeChances(): List<Pair<CustomizeGoods, Double>> {
        val outcomes = outcomeList.filter { !it.isUnknown }
        val ingredients = ingredientsCounted
        if (outcomes.isEmpty() || ingredients.isEmpty()) return emptyList()
        val bySet = outcomes.groupBy { it.itemSetName }
        // An outcome's weight is the number of ingredients from its set divided by the number of
        // outcomes in that set. For example, with 4 ingredients from set A, which has 2 outcomes,
        // and 6 from set B, which has 1, the weights are 2, 2 and 6. The total is 10, so the
        // chances are 0.2, 0.2 and 0.6.
        val weights = outcomes.map { o -> o to ingredients.count { it.itemSetName == o.itemSetName }.toDouble() / bySet.getValue(o.itemSetName).size }
        val total = weights.sumOf { it.second }
        // A zero total, which happens when no ingredient shares a set with any outcome, falls back
        // to equal chances, such as 1/3 each for three outcomes.
        return if (total > 0) weights.map { it.first to it.second / total } else outcomes.map { it to 1.0 / outcomes.size }
    }

    /** What the ingredients cost together, at their saved costs or average prices; null while one has neither. */
    val averageCost: Double?
        get() = ingredientsCounted.map { it.cost }.takeIf { it.isNotEmpty() && null !in it }?.sumOf { it!! }

    /** What the outcome is worth on average, by its chances; null while an outcome has no price. */
    val averageIncome: Double?
        get() = outcomeChances().takeIf { it.isNotEmpty() && it.none { (o, _) -> o.cost == null } }?.sumOf { (o, chance) -> o.cost!! * chance }

    /** The share of the average income in the cost. */
    val returnRate: Double?
        get() = averageCost?.takeIf { it > 0 }?.let { cost -> averageIncome?.let { it / cost } }

    /** The chance that the outcome is worth at least the cost, as a percentage ("40%"). */
    val coverageText: String?
        get() = averageCost?.let { cost ->
            val chances = outcomeChances().takeIf { it.isNotEmpty() } ?: return@let null
            "${Math.round(chances.filter { (o, _) -> (o.cost ?: 0.0) >= cost }.sumOf { it.second } * 100)}%"
        }
}

package bramedor.contract

/**
 * How the contract being edited treats its ingredients and outcomes. [Custom]: a contract the user
 * builds (started on a goods page): its ten slots stay in place when an ingredient is removed, and
 * the user picks the outcome they aim for among the possible ones, so its outcomes show expanded.
 * [UpgradeShrinks]: a saved contract opened again: its outcomes are all the possible ones, and a
 * removed ingredient leaves the list, which shrinks.
 */
enum class BrameDorContractStrategy {
    Custom,
    UpgradeShrinks
}

/**
 * The [strategy] of the contract being edited and the slot of its curated item
 * ([curratedItemIndex], -1: none): the ingredient the contract was built around, which can't be
 * removed.
 */
data class ContractStrategy(val strategy: BrameDorContractStrategy, val curratedItemIndex: Int = -1)

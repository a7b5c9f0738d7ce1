package tradeupmodel

/** How the user voted on a contract; [value] is the API's `up_type`. */
enum class ContractUpType(val value: String?) {
    NONE(null),
    UP("up"),
    DOWN("down");

    companion object {
        /** The vote named [value]; an unknown or missing one is [NONE]. */
        fun from(value: String?): ContractUpType = entries.firstOrNull { it.value != null && it.value == value } ?: NONE
    }
}

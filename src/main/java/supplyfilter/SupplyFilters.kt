package supplyfilter

/**
 * The search filters of the fast-supply inventory: the search bar's tertiary icon toggles
 * [ONLY_AUTO_ACCEPT] on ("1") and off (removed).
 */
object SupplyFilters {

    /** Keeps only the assets whose buy orders accept the delivery automatically. */
    const val ONLY_AUTO_ACCEPT = "only_auto_accept"

    /** Whether [filters] keep only the assets whose buy orders accept automatically. */
    fun isOnlyAutoAccept(filters: Map<String, String?>?): Boolean = filters?.get(ONLY_AUTO_ACCEPT) == "1"
}

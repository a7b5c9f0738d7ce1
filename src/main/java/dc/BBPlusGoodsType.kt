package dc

import sv.ValueProvider

/**
 * Kinds of the Plus membership. [value] is the string the server lists in a user's `v_types`.
 */
enum class BBPlusGoodsType(override val value: String) : ValueProvider {
    /** The Plus membership. */
    PLUS("plus")
}

package goods

/**
 * The kind of container a goods is related to; [value] is the API's "container_type".
 */
enum class ContainerType(val value: String) {
    ITEM_SET("item_set"),
    WEAPON_CASE("weapon_case")
}

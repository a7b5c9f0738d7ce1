package app.collections

/**
 * The top tabs of the CS:GO collections screen; [value] goes out as the list request's "type".
 */
enum class CollectionType(val value: String) {
    WEAPON_CASES("weapon_cases"),
    OTHER_CONTAINERS("other_containers"),
    MAP_COLLECTIONS("map_collections")
}

package app.collections

/**
 * The sub-tabs under a [CollectionType]; [value] goes out as the list request's "type2".
 */
enum class CollectionSubType(val value: String) {
    WEAPON_CASE_COLLECTION("weapon_case_collection"),
    MAJOR_CAPSULE("major_capsule"),
    OTHER_CAPSULE("other_capsule"),
    SOUVENIR_PACKAGE("souvenir_package"),
    MUSIC_KIT_BOX("music_kit_box"),
    PATCH_PACK("patch_pack"),
    PINS_CAPSULE("pins_capsule"),
    GRAFFITI_BOX("graffiti_box"),
    AGENT("agent"),
    CHARM("charm")
}

package status

/**
 * The state of an asset's CS2 inspection (`inspect_state` of the asset's extra info): being made,
 * failed, or done with its images ready.
 */
enum class InspectStatus(val value: String) {
    INSPECTING("inspecting"),
    INSPECT_FAIL("inspect_fail"),
    INSPECTED("inspected")
}

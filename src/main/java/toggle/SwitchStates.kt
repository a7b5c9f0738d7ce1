package toggle

/**
 * The feature switches in force: the current user's, or the launch config's defaults when nobody
 * is logged in. The main screen fills them at its start.
 */
object SwitchStates {

    /** The switches by name. */
    val switches: MutableMap<String, Boolean> = mutableMapOf()

    /** The further switches by name. */
    val extraSwitches: MutableMap<String, Boolean> = mutableMapOf()

    /** Whether switch [name] is on; off when unknown. */
    fun isOn(name: String): Boolean = switches[name] ?: extraSwitches[name] ?: false
}

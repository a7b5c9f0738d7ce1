package app

/** The flavour this app is built as: the home market one, not the overseas one. */
object AppFlavor {

    /** Whether this is the overseas build. */
    fun isOvs(): Boolean = false
}

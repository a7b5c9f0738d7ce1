package v7

/** A model the server sent that tells whether this app version can use it. */
interface Identifiable {
    /** Whether this app can show or use the model. */
    val isSupported: Boolean
}

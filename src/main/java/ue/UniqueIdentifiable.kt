package ue

/**
 * A parsed API model that checks its own fields: [isValid] is false when a field the app needs is
 * missing or out of range, and the response holding it is then rejected.
 */
interface UniqueIdentifiable {
    fun isValid(): Boolean
}

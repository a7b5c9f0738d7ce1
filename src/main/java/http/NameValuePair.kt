package http

/**
 * One query or form parameter of a request.
 */
data class NameValuePair(val name: String, val value: String) {

    /**
     * For numbers and other values, sent as their text; a null value is sent empty.
     */
    constructor(name: String, value: Any?) : this(name, value?.toString() ?: "")
}

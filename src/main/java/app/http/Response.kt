package app.http

data class Response(
    /**
     * the HTTP status-code, 200, 404, etc.
     */
    val statusCode: Int,
    /**
     * the HTTP response message, OK, Not Found, etc.
     */
    val statusMessage: String,
    /**
     * the HTTP headers
     */
    val headers: Map<String, List<String>>,
    /**
     * the data of Http response
     */
    val data: ByteArray,
) {
    /**
     * This empty companion lets extension functions be declared on Response itself.
     */
    companion object
}

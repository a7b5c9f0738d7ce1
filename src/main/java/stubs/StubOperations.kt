package stubs

/**
 * 存根实现，调用即抛出 NotImplementedError。
 */
object StubOperations {
    fun track(name: String, params: Map<String, String>?) {
        TODO("stub only")
    }

    /**
     * It throws before any suspension point.
     */
    suspend fun fetchState(uid: String?) {
        TODO("stub only")
    }
}

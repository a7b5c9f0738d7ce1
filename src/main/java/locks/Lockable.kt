package locks

/**
 * Something that can be locked and unlocked, as a [java.util.concurrent.locks.Lock] can.
 */
interface Lockable {
    fun lock()
    fun unlock()
}

/*
 * Passes lock and unlock through to a wrapped Lock, which defaults to a new ReentrantLock.
 */
package locks

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

open class LockWrapper(val lock: Lock = ReentrantLock()) : Lockable {
    override fun lock() {
        lock.lock()
    }

    override fun unlock() {
        lock.unlock()
    }
}

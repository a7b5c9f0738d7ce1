/*
 * Caches a generated value that stays valid only while every dependency still returns the very
 * same object (===) it returned just after the last generation. The last dependency is tracked as
 * parent in its own field and the rest in a snapshot array, so with three dependencies, indices 0
 * and 1 fill the array. invalidate forces the next get to regenerate.
 */
package ui.dialog

import kotlin.math.max

class DependentLazy<T> (private val generator: () -> T, vararg dependencies: DependentLazy<*>) {
    private companion object Factory {
        private val UNINITIALIZED = Any()
    }

    private val dependencies = dependencies
    @Volatile private var cachedValue: Any? = UNINITIALIZED
    private val parent = dependencies.lastOrNull()
    private var parentSnapshot: Any? = UNINITIALIZED
    private val dependencyIndices = 0 until max(0, dependencies.size - 1)
    private val dependencySnapshots = Array<Any?>(max(0, dependencies.size - 1)) { UNINITIALIZED }

    fun get(): T {
        do {
            val cached = cachedValue
            if (cached !== UNINITIALIZED) {
                @Suppress("UNCHECKED_CAST")
                if ((parent == null || parentSnapshot === parent.get()) && dependencyIndices.all { dependencySnapshots[it] === dependencies[it].get() }) {
                    return cached as T
                }
            }
        } while (false)

        val result = generator()
        dependencyIndices.forEach { dependencySnapshots[it] = dependencies[it].get() }
        parentSnapshot = parent?.get()
        cachedValue = result
        return result
    }

    fun invalidate() {
        cachedValue = UNINITIALIZED
    }
}

/*
 * Keeps one random value per key: getOrCreateValue makes it with RandomIds.create(16) on first use
 * and returns that same value until remove(key) clears it.
 */
package app.endpoints

import ids.RandomIds

class NonceStore {

    private val values = mutableMapOf<String, String>()

    fun remove(key: String) {
        values.remove(key)
    }

    fun getOrCreateValue(key: String) =
        values[key] ?: run {
            val newValue = RandomIds.create(16)
            values[key] = newValue
            newValue
        }
}

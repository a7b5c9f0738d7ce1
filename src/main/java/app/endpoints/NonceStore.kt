package app.endpoints

import app.util.RandomStrings

class NonceStore {

    private val values = mutableMapOf<String, String>()

    fun remove(key: String) {
        values.remove(key)
    }

    /**
     * The first call for a key creates a 16-character random string. Later calls return that same
     * value until remove(key).
     */
    fun getOrCreateValue(key: String) =
        values[key] ?: run {
            val newValue = RandomStrings.randomString(16)
            values[key] = newValue
            newValue
        }
}

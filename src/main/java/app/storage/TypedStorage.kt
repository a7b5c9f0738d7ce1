/*
 * Keeps text values by key in a private shared preferences file named by the storage type. A null
 * value removes the key; putNow commits synchronously, while the other writes apply in the
 * background.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import app.storagetype.StorageType
import appcontext.AppContextHolder

/**
 * A [KeyValueStore] kept in the app's shared preferences file for [type].
 */
class TypedStorage(private val type: StorageType) : KeyValueStore {

    /**
     * Opened on first use, so AppContextHolder is read at first access rather than at
     * construction.
     */
    private val prefs: SharedPreferences by lazy {
        AppContextHolder.get().getSharedPreferences(type.fileName, Context.MODE_PRIVATE)
    }

    override fun set(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun setNullable(key: String, value: String?) {
        if (value == null) remove(key) else set(key, value)
    }

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    override fun get(key: String): String? = prefs.getString(key, null)

    override fun putNow(key: String, value: String?) {
        val editor = prefs.edit()
        if (value == null) editor.remove(key) else editor.putString(key, value)
        editor.commit()
    }
}

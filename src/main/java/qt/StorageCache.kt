package qt

import android.webkit.WebStorage

/**
 * What the app's web pages keep on the device for the signed-in user (their local storage and
 * databases); cleared when the user logs out.
 */
object StorageCache {

    fun clear() {
        WebStorage.getInstance().deleteAllData()
    }
}

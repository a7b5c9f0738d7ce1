/*
 * Holds the lazy Firebase app initialization the loggers share, and hashes a user ID joined with a
 * fixed salt into hex.
 */
package app.analytics

import appcontext.AppContextHolder
import common.hash
import common.hex
import com.google.firebase.FirebaseApp

object UidHasher {

    val sdk by lazy {
        FirebaseApp.initializeApp(AppContextHolder.context)
    }

    private const val hashSalt = "firebase/HASH_SALT_PLACEHOLDER"
    fun hashUid(uid: String): String {
        return (uid + ":" + hashSalt).toByteArray().hash().hex()
    }
}

package storage

import appcontext.AppContextHolder
import java.io.File

/**
 * Where the files of the current user are kept: a folder of their own under the app's files, so
 * that one account's files are never read for another.
 */
object UserFileStore {

    /** The current user's id; null when logged out. */
    @Volatile
    var userId: String? = null
        private set

    /** The current user's folder (files/users/<id>, or files/users/guest when logged out). */
    val directory: File
        get() = File(AppContextHolder.context.filesDir, "users/" + (userId ?: "guest")).apply { mkdirs() }

    fun switchUser(userId: String?) {
        this.userId = userId
    }
}

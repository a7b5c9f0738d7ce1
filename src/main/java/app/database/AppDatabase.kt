package app.database

import android.content.Context

/**
 * The app's local database handle: one per process, bound to the application context.
 */
class AppDatabase private constructor(val context: Context) {

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /** The process-wide instance, made on first use from [context]'s application context. */
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: AppDatabase(context.applicationContext ?: context).also { instance = it }
            }
    }
}

package app.common.ui

import android.content.Context
import appcontext.AppContextHolder
import app.database.AppDatabase

/**
 * Database is looked up through the current application context, fetched anew on every call.
 */
class CommentStore {

    object ContextProvider : Function0<Context> {
        override fun invoke(): Context {
            return AppContextHolder.get()
        }
    }

    object AppDatabaseProvider : Function0<AppDatabase> {
        override fun invoke(): AppDatabase {
            return AppDatabase.getInstance(ContextProvider.invoke())
        }
    }

}

package appcontext

import android.app.Application
import android.content.Context

/**
 * Holds the application for code that has no context of its own. The Application sets it in
 * onCreate, before anything else reads it.
 */
object AppContextHolder {

    private var app: Application? = null

    /**
     * Called once by the Application at start.
     */
    fun init(application: Application) {
        app = application
    }

    val application: Application
        get() = app ?: throw IllegalStateException("AppContextHolder read before the Application started")

    /** The application as a [Context]. */
    val context: Context
        @JvmName("contextValue") get() = application

    val appContext: Context
        @JvmName("appContextValue") get() = application

    fun get(): Context = application

    fun getContext(): Context = application

    fun appContext(): Context = application

    fun requireContext(): Context = application
}

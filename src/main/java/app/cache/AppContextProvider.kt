/*
 * Supplies the Context held by AppContextHolder each time it is invoked as a Function0.
 */
package app.cache

import android.content.Context
import appcontext.AppContextHolder

object AppContextProvider : Function0<Context> {
    override fun invoke(): Context {
        return AppContextHolder.get()
    }
}

/*
 * Acts as a no-argument function returning SharedInstance.getInstance for the application context
 * on each call.
 */
package app.util.lazy

import appcontext.AppContextHolder
import shared.SharedInstance

object SharedInstanceInitializer : () -> SharedInstance {

    override fun invoke(): SharedInstance {
        return SharedInstance.getInstance(AppContextHolder.requireContext())
    }
}

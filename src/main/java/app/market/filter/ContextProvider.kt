/*
 * Exposes a lambda that returns AppContextHolder.get() on each call.
 */
package app.market.filter

import appcontext.AppContextHolder

val ContextProvider = { AppContextHolder.get() }

/*
 * Holds a lambda passing AppContextHolder.get() to f1.a_2.b and returning its result.
 */
package app.market.filter

import appcontext.AppContextHolder

val WorkManagerFactory = { f1.a_2.b(AppContextHolder.get()) }

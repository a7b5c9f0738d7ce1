/*
 * Each call returns ServiceCompo.getInstance for the application context held by AppContextHolder.
 */
package service

import appcontext.AppContextHolder
import compo.ServiceCompo

object ServiceProvider : () -> ServiceCompo {
    override fun invoke(): ServiceCompo = ServiceCompo.getInstance(AppContextHolder.get())
}

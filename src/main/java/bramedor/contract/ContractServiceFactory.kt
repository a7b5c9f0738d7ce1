package bramedor.contract

import appcontext.AppContextHolder
import dispatch.EventDispatcher

/**
 * Serves as a () -> EventDispatcher provider. Each call resolves the dispatcher from the context
 * held by AppContextHolder.
 */
object ContractServiceFactory : () -> EventDispatcher {
    override fun invoke(): EventDispatcher = EventDispatcher.getInstance(AppContextHolder.getContext())
}

package bramedor.contract

import appcontext.AppContextHolder
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Serves as a () -> LocalBroadcastManager provider. Each call resolves the dispatcher from the context
 * held by AppContextHolder.
 */
object ContractServiceFactory : () -> LocalBroadcastManager {
    override fun invoke(): LocalBroadcastManager = LocalBroadcastManager.getInstance(AppContextHolder.getContext())
}

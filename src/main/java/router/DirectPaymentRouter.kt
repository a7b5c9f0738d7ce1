package router

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * The direct-payment (Alipay collection) entry that the wallet shows in its own container. The
 * entry page is made by class name through the fragment manager's factory; null where this build
 * has no such page.
 */
object DirectPaymentRouter {

    private const val ENTRY_FRAGMENT = "directpayment.DirectPaymentEntryFragment"

    fun createEntryFragment(fragmentManager: FragmentManager, classLoader: ClassLoader): Fragment? =
        try {
            fragmentManager.fragmentFactory.instantiate(classLoader, ENTRY_FRAGMENT)
        } catch (e: Fragment.InstantiationException) {
            null
        }
}

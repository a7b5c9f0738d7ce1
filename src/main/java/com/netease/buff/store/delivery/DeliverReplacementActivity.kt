package com.netease.buff.store.delivery

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.netease.buff.core.BuffActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * The screen where the seller picks another asset to deliver for a bill order whose asset can no
 * longer be sent; it shows the replacement list of the order ([DeliverReplacementFragment]).
 */
class DeliverReplacementActivity : BuffActivity() {

    companion object {
        private const val EXTRA_BILL_ORDER_ID = "bill_order_id"

        /** The list's fragment, by name, so the screen is built the way the fragment manager restores it. */
        private const val FRAGMENT_CLASS = "com.netease.buff.store.delivery.DeliverReplacementFragment"

        fun launch(launchable: ActivityLaunchable, billOrderId: String) {
            val intent = Intent(launchable.launchableContext, DeliverReplacementActivity::class.java)
                .putExtra(EXTRA_BILL_ORDER_ID, billOrderId)
            launchable.startLaunchableActivity(intent, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentFragment(savedInstanceState) {
            val billOrderId = intent.getStringExtra(EXTRA_BILL_ORDER_ID) ?: return finish()
            supportFragmentManager.fragmentFactory.instantiate(classLoader, FRAGMENT_CLASS).apply {
                // Key "b" is the one DeliverReplacementFragment.newInstance writes and the fragment reads.
                arguments = bundleOf("b" to billOrderId)
            }
        }
    }
}

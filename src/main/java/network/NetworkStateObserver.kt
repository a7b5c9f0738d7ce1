/*
 * Watches connectivity and forwards changes of a state code to the contract's suspend handlers.
 * register subscribes either a default-network callback (API N and up) or a CONNECTIVITY_ACTION
 * receiver. Every event re-reads the state through IntRanges.getNetworkState and passes it to
 * updateConnectivity, which drops repeats and dispatches inside activity.launchCoroutine.
 * unregister removes whichever listener register created.
 */
package network

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.netease.buff.core.BuffActivity
import device.IntRanges
import app.SdkVersion
import coroutine.launchCoroutine

class NetworkStateObserver(private val activity: BuffActivity, private val networkStateContract: NetworkStateContract) {

  interface NetworkStateContract {
    suspend fun handleNetworkState0(networkState: Int)
    suspend fun handleNetworkState1(networkState: Int)
    suspend fun handleNetworkState2(networkState: Int)
  }

  /**
   * Ignores the Network argument; capability changes can fire often, and updateConnectivity
   * filters out the repeats.
   */
  inner class ConnectivityCallback(private val activity: BuffActivity) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
      val networkState = IntRanges.getNetworkState(activity)
      updateConnectivity(networkState)
    }

    override fun onLost(network: Network) {
      val networkState = IntRanges.getNetworkState(activity)
      updateConnectivity(networkState)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
      val networkState = IntRanges.getNetworkState(activity)
      updateConnectivity(networkState)
    }
  }

  inner class ConnectivityReceiver(private val activity: BuffActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
      val networkState = IntRanges.getNetworkState(activity)
      updateConnectivity(networkState)
    }
  }

  // -1 until the first state has been reported
  private var lastStatus = -1

  private var networkCallback: ConnectivityCallback? = null

  private var receiver: ConnectivityReceiver? = null

  val connectivityManager by lazy { activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }

  val isKeyguardLocked: Boolean
    get() = (activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
  /**
   * unregister uses the same SDK check, so it finds the listener created here; if called before
   * register, it returns without doing anything.
   */
  fun register() {
    if (SdkVersion.isAtLeastN()) {
      networkCallback = ConnectivityCallback(activity)
      connectivityManager.registerDefaultNetworkCallback(networkCallback!!)
    } else {
      receiver = ConnectivityReceiver(activity)
      val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
      activity.registerReceiver(receiver, filter)
    }
  }

  fun unregister() {
    if (SdkVersion.isAtLeastN()) {
      val n = networkCallback ?: return
      connectivityManager.unregisterNetworkCallback(n)
    } else {
      val r = receiver ?: return
      activity.unregisterReceiver(r)
    }
  }

  fun updateConnectivity(networkState: Int) {
    if (networkState == lastStatus) return

    // lastStatus is updated even while the keyguard is locked, so a change made during the lock is
    // not dispatched after unlock unless the state changes again.
    lastStatus = networkState

    // changes while the screen is locked are recorded but not dispatched
    if (isKeyguardLocked) return

    activity.launchCoroutine {
      when (networkState) {
        // States 1 and 4 go to handleNetworkState2, state 2 goes to handleNetworkState1, and every
        // other code goes to handleNetworkState0.
        1, 4 -> networkStateContract.handleNetworkState2(networkState)
        2 -> networkStateContract.handleNetworkState1(networkState)
        else -> networkStateContract.handleNetworkState0(networkState)
      }
    }
  }
}

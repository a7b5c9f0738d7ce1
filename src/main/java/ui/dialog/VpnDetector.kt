/*
 * Returns true if any interface that is up has a name starting with tun0.
 */
package ui.dialog

import java.net.NetworkInterface
import java.util.Collections

object VpnDetector {

    fun isVpnActive(): Boolean = Collections.list(NetworkInterface.getNetworkInterfaces()).any { it.isUp && it.name.startsWith("tun0") }
}

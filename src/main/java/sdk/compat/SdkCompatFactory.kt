/*
 * Picks ModernSuppressionStrategy when the runtime SDK level is 34 or higher or cannot be read,
 * and otherwise the base factory's delegate.
 */
package sdk.compat

import factory.BaseSdkFactory
import strategy.SuppressionStrategy
import modern.ModernSuppressionStrategy

open class SdkCompatFactory : BaseSdkFactory() {

    override fun createDelegate(): SuppressionStrategy =
        if (isVersionAtLeast(34)) ModernSuppressionStrategy() else super.createDelegate()

    /**
     * Returns true when the runtime SDK_INT is unavailable or at least [version].
     */
    fun isVersionAtLeast(version: Int): Boolean {
        val sdkInt = SdkIntHolder.sdkInt
        return sdkInt == null || sdkInt >= version
    }

    object SdkIntHolder {
        /**
         * Read once by reflection on android.os.Build.VERSION; any exception, or a value that is
         * not a positive Int, gives null.
         */
        val sdkInt: Int? = runCatching {
            val versionClass = Class.forName("android.os.Build\$VERSION")
            val sdkInt = versionClass.getField("SDK_INT").get(null) as? Int
            sdkInt?.takeIf { it > 0 }
        }.getOrNull()
    }
}

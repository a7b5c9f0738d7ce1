/*
 * Holds the single shared ThrowableHelper, exposed to Java as a static field.
 */
@file:JvmName("ThrowableHelperProvider")

package app.util.throwable

import sdk.compat.SdkCompatFactory

@JvmField
val helper: ThrowableHelper = SdkCompatFactory()

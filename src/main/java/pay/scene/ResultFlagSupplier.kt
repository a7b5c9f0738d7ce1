/*
 * Exposes the shared flag as a function that reads its current value on each call.
 */
package pay.scene

import kotlin.jvm.internal.Ref

internal class ResultFlagSupplier(private val flag: Ref.BooleanRef) : () -> Boolean {

    override fun invoke(): Boolean = this.flag.element

}

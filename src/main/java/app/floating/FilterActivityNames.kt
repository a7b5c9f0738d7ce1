/*
 * Each call returns a new one-element array holding a filter activity class name.
 */
package app.floating

object FilterActivityNames : () -> Array<String> {
        override fun invoke(): Array<String> = arrayOf("com.netease.buff.market.filters.ui.FilterActivity")

}

/*
 * Hands one string of parameters to whoever listens.
 */
package app.order.callback

interface ParamsListener {
    fun onParams(params:String)
}

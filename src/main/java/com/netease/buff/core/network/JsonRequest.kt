package com.netease.buff.core.network

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import ui.dialog.FormEncoder
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.nio.charset.Charset

/**
 * A volley request whose answer is JSON, read into [T] by [FormEncoder]. The type to read is
 * [responseType]: by default the type argument the subclass gives (`: ApiRequest<GoodsResponse>`).
 */
abstract class JsonRequest<T>(method: Int, url: String) : Request<T>(method, url, null) {

    /** The body could not be read as the expected JSON. [data] is the text received. */
    class ServerDataError(val data: String) : VolleyError("unreadable response: $data")

    /** An error answer read as a full response; [body] is that response. */
    class ExpectedError(val body: Any) : VolleyError("expected error")

    open fun responseType(): Type = resolveTypeArgument(javaClass)

    /**
     * Reads the body text; null when it is not JSON of [responseType].
     */
    open fun parseResponse(json: String): T? {
        @Suppress("UNCHECKED_CAST")
        return FormEncoder.fromJson(json, responseType()) as T?
    }

    protected fun bodyText(response: NetworkResponse): String =
        String(response.data ?: ByteArray(0), Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))

    companion object {

        /**
         * Finds what the class hierarchy of [start] binds to JsonRequest's type parameter,
         * following type variables through generic subclasses.
         */
        fun resolveTypeArgument(start: Class<*>): Type {
            val chain = mutableListOf<Class<*>>()
            var c: Class<*> = start
            while (c.superclass != JsonRequest::class.java) {
                chain.add(c)
                c = c.superclass ?: throw IllegalStateException("$start is no JsonRequest")
            }
            chain.add(c)
            // Walk down from JsonRequest: the argument is either concrete or a variable of the
            // class below, bound by that class's own superclass declaration.
            var arg: Type = (c.genericSuperclass as ParameterizedType).actualTypeArguments[0]
            for (i in chain.size - 1 downTo 1) {
                val variable = arg as? TypeVariable<*> ?: break
                val owner = chain[i]
                val index = owner.typeParameters.indexOfFirst { it.name == variable.name }
                val sub = chain[i - 1].genericSuperclass as? ParameterizedType ?: break
                arg = sub.actualTypeArguments[index]
            }
            // Still a variable (a generic class used as it is): read its bound.
            return (arg as? TypeVariable<*>)?.bounds?.get(0) ?: arg
        }
    }
}

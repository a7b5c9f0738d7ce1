package com.netease.buff.core.network

import android.util.Base64

/**
 * Encodes values that the app hands to the API inside a request body (Steam cookies, the launch
 * config), so that they travel as one opaque field: Base64 of their UTF-8 bytes.
 */
object ApiCrypt {

    fun encrypt(value: String): String =
        Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}

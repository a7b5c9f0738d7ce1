package com.netease.ps.loghub.network

/**
 * Reading the caller's body stream failed while uploading. It is not an IOException, so callers
 * can tell it apart from a failure of the network itself.
 */
class InputReadError(message: String, cause: Throwable) : Exception(message, cause)

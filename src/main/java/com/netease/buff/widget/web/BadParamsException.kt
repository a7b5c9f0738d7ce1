package com.netease.buff.widget.web

/** Thrown by a JS bridge api when the parameters a web page sent cannot be used. */
class BadParamsException(message: String? = null) : IllegalArgumentException(message)

package com.netease.buff.qiyukf

/**
 * The customer-service account could not be fetched from the server: [errorCode] is the server's
 * code (null without an answer), [message] the text for it.
 */
class QiYuAccountRetrievalException(val errorCode: String?, message: String) : Exception(message)

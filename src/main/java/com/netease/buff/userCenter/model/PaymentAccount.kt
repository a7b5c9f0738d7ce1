package com.netease.buff.userCenter.model

/**
 * An account money can come from or go to: the Alipay balance, HuaBei credit or a bank card.
 */
sealed interface PaymentAccount

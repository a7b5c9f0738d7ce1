/*
 * A function object that accepts a string and does nothing with it.
 */
package com.netease.buff.usershow

private object EmptyStringConsumer : (String) -> Unit {

    override fun invoke(value: String) {
    }
}

package com.netease.buff.widget.adapter.paging

import java.util.concurrent.atomic.AtomicLong

/**
 * The state a paging adapter keeps beside each item: whether the user selected it. Each instance
 * has its own [id], so a diff sees whether a row kept its state across a reload.
 */
class Extras(var selected: Boolean = false) {

    val id: Long = nextId.incrementAndGet()

    private companion object {
        val nextId = AtomicLong()
    }
}

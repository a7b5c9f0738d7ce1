package com.netease.buff.testing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import server.ServerState

/** The rows a ranking list shows (as many as fit on the screen, at least two) are the top of [expected]. */
fun assertRanking(expected: List<String>, shown: List<String>) {
    assertTrue("rows shown: $shown", shown.size >= 2)
    assertEquals(expected.take(shown.size), shown)
}

/** The names of [items], in their order. */
fun names(vararg items: ServerState.Goods) = items.map { it.name }

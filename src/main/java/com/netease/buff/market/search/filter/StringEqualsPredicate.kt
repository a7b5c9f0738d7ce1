/*
 * A predicate that matches only strings equal to the expected string.
 */
package com.netease.buff.market.search.filter

class StringEqualsPredicate(val expected: String) : (String) -> Boolean {
    override fun invoke(it: String): Boolean = it == expected
}

/*
 * Finds a category's choice by value, searching groups in order and returning the first match or
 * null.
 */
package app.market.filterconfig

import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterCategory

fun FilterCategory.findChoice(selectedValue: String): Choice? {
    return groups.flatMap {
        it.choices
    }.firstOrNull {
        it.value == selectedValue
    }
}

/*
 * Holds one saved filter configuration: an id, a name, a shortcut flag, the filter key-value map
 * and the page info used to display it. The id doubles as the paging unique id, and validity
 * requires both id and name to pass the string check.
 */
package app.market.filterconfig

import com.netease.buff.market.search.model.DisplayPageInfo
import ue.UniqueIdentifiable
import app.paging.UniqueIdProvider
import ui.dialog.FieldValidator

class FilterConfigurationItem(
    val id: String,
    val name: String,
    var shortcut: Boolean,
    val filters: Map<String, String>,
    val displayPageInfo: List<DisplayPageInfo>
) : UniqueIdentifiable, UniqueIdProvider {

    override val uniqueId: String
        get() = id

    /** Same as [shortcut]. */
    @get:JvmName("isShortcutValue")
    @set:JvmName("setIsShortcutValue")
    var isShortcut: Boolean
        get() = shortcut
        set(value) {
            // The renamed JVM accessors are needed because this property's default setter name,
            // setShortcut, would clash with the setter generated for shortcut.
            shortcut = value
        }

    override fun isValid(): Boolean {
        return FieldValidator.checkString("id", id) && FieldValidator.checkString("name", name)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterConfigurationItem) return false

        if (id != other.id) return false
        if (name != other.name) return false
        // The mutable shortcut flag takes part in equals and hashCode, so toggling it changes the
        // item's hash.
        if (shortcut != other.shortcut) return false
        if (filters != other.filters) return false
        if (displayPageInfo != other.displayPageInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + shortcut.hashCode()
        result = 31 * result + filters.hashCode()
        result = 31 * result + displayPageInfo.hashCode()
        return result
    }

    override fun toString(): String {
        return "FilterConfigurationItem(id=$id, name=$name, shortcut=$shortcut, filters=$filters, displayPageInfo=$displayPageInfo)"
    }
}

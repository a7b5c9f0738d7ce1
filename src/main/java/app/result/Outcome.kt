/*
 * Holds one or several model values keyed by Key, behind a sealed type so that map can handle each
 * case exhaustively.
 */
package app.result

import app.names.Key
import app.types.Model

sealed class Outcome<Type : Model> {

    abstract fun contains(key: Key): Boolean

    abstract fun entries(): List<Pair<Key, Type>>

    /**
     * Single stays Single and Multiple stays Multiple; keys and entry order are kept, and only the
     * values are converted.
     */
    fun <Other : Model> map(converter: (Type) -> Other): Outcome<Other> {
        return when (this) {
            is Single -> Single(this.key, converter(this.value))
            is Multiple -> Multiple(this.entries().map { Pair(it.first, converter(it.second)) })
        }
    }

}

class Single<Type : Model>(val key: Key, val value: Type) : Outcome<Type>() {

    override fun contains(key: Key): Boolean {
        return this.key.equals(key)
    }

    override fun entries(): List<Pair<Key, Type>> {
        return listOf(Pair(key, value))
    }
}

/**
 * Duplicate keys are kept; contains scans the list linearly, and entries returns the list itself.
 */
class Multiple<Type : Model>(private val map: List<Pair<Key, Type>>) : Outcome<Type>() {

    override fun contains(key: Key): Boolean {
        return map.any { it.first == key }
    }

    override fun entries(): List<Pair<Key, Type>> {
        return map
    }
}

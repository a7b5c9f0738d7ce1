package cw

/** Something, typically an enum constant, known by a fixed [id] (the value stored or sent for it). */
interface Identifiable<T> {
    val id: T
}

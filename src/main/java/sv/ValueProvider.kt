package sv

/** Something, typically an enum constant, with the string value that the API sends or expects. */
interface ValueProvider {
    val value: String
}

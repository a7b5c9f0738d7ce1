package selling

/** The selling type under the name the goods page and the comment replies use. */
typealias SellingType = LocalSellingType

/** The id a selling type is stored under in fragment arguments. */
val LocalSellingType.id: String get() = name.lowercase()

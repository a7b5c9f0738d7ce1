package roles

/**
 * The user's role for bargain message templates: a user picks from the passed templates, an
 * admin also reviews the pending ones. [value] is how the role is passed in arguments.
 */
enum class UserRole(val value: String) {
    USER("user"),
    ADMIN("admin")
}

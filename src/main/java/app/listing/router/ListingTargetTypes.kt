package app.listing.router

/**
 * The kinds of item a listing or comment can point back to.
 */
object ListingTargetTypes {

    /** [value] is the target type as the API names it. */
    enum class TargetType(val value: String) {
        TOPIC_POST("topic_post"),
        USERSHOW("user_show"),
        CONTRACT("contract")
    }
}

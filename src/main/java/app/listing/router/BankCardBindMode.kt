package app.listing.router

/**
 * What the bank-card binding screen is opened for. It decides which fields the auth-code request
 * sends: a new card sends the full identity and card details, a known card only its id (and the
 * new mobile number for the CHANGE_MOBILE modes).
 */
enum class BankCardBindMode {
    /** Real-name identification through binding a first card. */
    IDENTIFICATION,

    /** Binding one more card. */
    BIND_NEW_CARD,

    /** Verifying a card bound before. */
    OLD_CARD_VERIFY,

    /** Verifying a card bound before, under a new mobile number. */
    OLD_CARD_VERIFY_CHANGE_MOBILE,

    /** Binding a card that was unbound. */
    BIND_CARD_AGAIN,

    /** Binding a card that was unbound, under a new mobile number. */
    BIND_CARD_AGAIN_CHANGE_MOBILE,
}

package payflow

/**
 * The steps of the trade offer flow that [PayFlow.start] runs.
 */
enum class PayStep {
    /** Checks that the Steam cookie of the request's account is still signed in. */
    CHECK_COOKIE_AUTH,

    /** Sends the trade offers with the account's Steam cookie. */
    SET_COOKIE,

    /** Asks the buyer to confirm asking the seller to send the offers. */
    BUYER_REQUESTS_SELLER_FOR_OFFER_PROMPT,

    /** Asks the seller to send the offers. */
    BUYER_REQUESTS_SELLER_FOR_OFFER,

    /** Asks the buyer to set a trade url before the seller can be asked. */
    BUYER_REQUESTS_SELLER_FOR_OFFER_PROMPT_FOR_TRADE_URL
}

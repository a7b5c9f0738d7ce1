package order

/** Renting an item for the first time ([RENT_NEW]) or extending a lease ([RENT_RENEW]). */
enum class RentType {
    RENT_NEW,
    RENT_RENEW
}

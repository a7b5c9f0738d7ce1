package order

/** The states of a lease's renewal payment, by the [value] the server gives as a bill order's rent status. */
enum class RentRenewalStatus(val value: String) {
    RENT_RENEWAL_PAYING("rent_renewal_paying"),
    RENT_RENEWAL_PAID_SUCCESS("rent_renewal_paid_success"),
    RENT_RENEWAL_PAID_FAIL("rent_renewal_paid_fail")
}

package sb

/**
 * The rent state an item was rented in with, handed to the goods detail screen; none of the
 * screens that open the detail passes one yet.
 */
class RentedStateData

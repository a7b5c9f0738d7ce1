package v7

/** The base of the models the app parses from the server's JSON. */
abstract class BaseModel

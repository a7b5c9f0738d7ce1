package app.usershow.list

/** A user show's [description] as the lists show it: without the blank lines and spaces around it. */
fun displayText(description: String): String = description.trim()

package navigation

import java.io.Serializable

/** The list of one author's articles (or snippets) on a user page; its fragments read [Args] from "_arg". */
object UserArticlesPage {

    /** Whose posts the list shows. */
    data class Args(val userId: String) : Serializable
}

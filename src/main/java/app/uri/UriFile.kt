/*
 * Converts a file-scheme Uri to a File; any other scheme or a null path throws
 * IllegalArgumentException.
 */
package app.uri

import android.net.Uri
import java.io.File

fun Uri.toFile(): File {
  require(scheme == "file") { "Uri lacks 'file' scheme: $this" }
  val path = requireNotNull(path) { "Uri path is null: $this" }
  return File(path)
}

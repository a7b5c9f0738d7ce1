/*
 * Parses one open segment from 41,31 to 50,18 in relative coordinates.
 */
package app.drawable2

import paths.PathParser
import java.util.ArrayList

object SlashPathProvider : () -> ArrayList<PathParser> {
  override fun invoke(): ArrayList<PathParser> {
    return PathParser.parse("m 41,31 9,-13")
  }
}

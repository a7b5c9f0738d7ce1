package textutil

/** The length of [text] in characters (a character outside the BMP counts once). */
fun getTextLength(text: CharSequence?): Int =
    if (text == null) 0 else Character.codePointCount(text, 0, text.length)

/** The length of this text ([getTextLength]). */
fun CharSequence.counts(): Int = getTextLength(this)

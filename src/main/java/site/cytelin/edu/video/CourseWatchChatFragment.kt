package site.cytelin.edu.video

import android.text.Editable

/**
 * A null Editable becomes the text "null". Only spaces and newlines are trimmed, so tabs and other
 * whitespace stay.
 */
internal fun Editable?.toTinyString(): String {
    return this.toString()
        .trimEnd { it == ' ' || it == '\n' }
        .trimStart { it == ' ' || it == '\n' }
}

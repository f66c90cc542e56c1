/*
 * Stand-in for the span DSL (me.gujun.android.span), which no registry here serves: only the members
 * this app calls. A text built of pieces, each piece with its own colour.
 */
package me.gujun.android.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

class Span : SpannableStringBuilder() {
    var textColor: Int? = null

    fun span(text: CharSequence = "", init: Span.() -> Unit = {}): Span {
        val child = Span().apply { append(text) }.apply(init)
        val start = length
        append(child)
        child.textColor?.let { setSpan(ForegroundColorSpan(it), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return this
    }

    operator fun CharSequence.unaryPlus(): Span = this@Span.apply { append(this@unaryPlus) }
}

fun span(init: Span.() -> Unit): Span = Span().apply(init)

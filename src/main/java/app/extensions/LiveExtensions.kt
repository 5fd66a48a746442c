/*
 * Gives short extension names to visibility changes, nullable checks and text formatting. Several
 * of them only forward to other extensions, such as show forwarding to setVisible.
 */
package app.extensions

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView
import app.constants.Constants

// View and value helpers of the live-class screens.

fun View.show() = setVisible()

fun View.gone() = setGone()

/** Null reads as false. */
fun Boolean?.checkAndFetch(): Boolean = this == true

/** A value other than null and -1. */
fun Int?.isSpecified(): Boolean = notInvalid

/** A poll answer's correctness flag: 1 correct, 0 wrong. */
val Int?.isUserCorrect: Boolean get() = this == Constants.Answer.YES.value

/**
 * A null value counts as neither correct nor incorrect, so both checks can be false at once.
 */
val Int?.isUserIncorrect: Boolean get() = this == Constants.Answer.NO.value

/** Whether [index] is a valid index of a list of this size. */
fun Int.isValidIndex(index: Int): Boolean = index in 0 until this

fun Boolean.toInt(): Int = if (this) 1 else 0

val Boolean.visibility: Int get() = toVisibleOrGone()

/** Shows simple HTML markup (<b>, <i>) of the text. */
fun TextView.setSpannedText(text: String) {
    // The markup is parsed on every call, so even a text without tags passes through the parser
    // and entities such as &amp; are decoded.
    this.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
}

/**
 * An empty text and a text of spaces alone both give false.
 */
fun String.hasText(): Boolean = isNotBlank()

/** 0 gives 1, anything else 0 (as [toFlag]). */
fun Int.zeroToFlag(): Int = toFlag()

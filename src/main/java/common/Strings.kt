package common

/** True for a text with at least one character. */
fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

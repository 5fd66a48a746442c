/*
 * Lets a home screen report section-title changes to a listener set through
 * setOnTitleChangeListener. Being a fun interface, the listener can be a Kotlin lambda.
 */
package base

/**
 * A home screen whose body shows sections by title: it tells the registered listener when the
 * title of the shown section changes.
 */
interface HomeTitleListener {

    fun setOnTitleChangeListener(listener: OnTitleChangeListener?)

    fun interface OnTitleChangeListener {
        /** [actualTitle] names the section; [visibleTitle] is the text on screen. */
        fun onTitleChange(actualTitle: String, visibleTitle: String)
    }
}

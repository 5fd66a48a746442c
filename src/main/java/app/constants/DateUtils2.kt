package app.constants

/**
 * Date patterns shared by the screens.
 */
object DateUtils2 {
    const val DATE_FORMAT = "dd MMM yyyy"
}

package app.permissions

/** A runtime permission and whether the app holds it. */
class Permission(val name: String, val isGranted: Boolean)

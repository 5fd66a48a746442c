package co.classplus.app.ui.common.offline.manager

/**
 * Keeps content downloaded for offline viewing. This build downloads none, so a student's offline
 * views have nothing to sync.
 */
class OfflineManager

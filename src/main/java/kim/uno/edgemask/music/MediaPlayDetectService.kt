package kim.uno.edgemask.music

import android.service.notification.NotificationListenerService

/**
 * The notification listener the manifest declares. Once the user grants it notification access,
 * MediaSessionManager.getActiveSessions accepts this component and lists the playing sessions.
 */
class MediaPlayDetectService : NotificationListenerService()

/*
 * Stand-in for the outside notification-status helper: it hands on to the framework's
 * NotificationManager.areNotificationsEnabled().
 */
package notifications;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationStatus {
    private final NotificationManager manager;

    private NotificationStatus(NotificationManager manager) {
        this.manager = manager;
    }

    public static NotificationStatus of(Context context) {
        return new NotificationStatus(context.getSystemService(NotificationManager.class));
    }

    public boolean areEnabled() {
        return manager.areNotificationsEnabled();
    }
}

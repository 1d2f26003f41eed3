/*
 * Static helpers, shared by both activities, for the notification permission and two persistent
 * flags: welcome shown and permission requested. Each flag is an empty file in the no-backup
 * directory, so whether the file exists is the whole state. Permission checks apply only on
 * Android 13 (TIRAMISU) and later. On earlier versions the permission is treated as held, and
 * areNotificationsAllowed rests on NotificationManagerCompat alone.
 */
package tv.jalriria.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

import androidx.core.app.NotificationManagerCompat;

abstract class NotificationHelper {

    /**
     * Request code that both activities match in onRequestPermissionsResult.
     */
    static final int REQUEST_POST_NOTIFICATIONS = 7301;

    static boolean isWelcomeShown(Context context) {
        return getNoBackupFile(context, "bienvenida-notificaciones").exists();
    }

    /**
     * Example: on Android 13 with the permission granted but notifications switched off, this
     * returns false through the NotificationManagerCompat check.
     */
    static boolean areNotificationsAllowed(Context context) {
        if (requiresPostNotificationsPermission()
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Unlike areNotificationsAllowed, this ignores the user's notification switch, and it is
     * always false before Android 13.
     */
    static boolean isPermissionDenied(Context context) {
        return requiresPostNotificationsPermission()
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED;
    }

    static boolean requiresPostNotificationsPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    // Los indicadores se guardan como ficheros vacíos fuera de la copia de seguridad.
    private static File getNoBackupFile(Context context, String name) {
        return new File(context.getNoBackupFilesDir(), name);
    }

    static void markWelcomeShown(Context context) {
        touchFlagFile(context, "bienvenida-notificaciones");
    }

    static void markPermissionRequested(Context context) {
        touchFlagFile(context, "permiso-notificaciones-pedido");
    }

    /**
     * The answer comes back to the given activity's onRequestPermissionsResult with
     * REQUEST_POST_NOTIFICATIONS.
     */
    static void requestNotificationPermission(Activity activity) {
        activity.requestPermissions(
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                REQUEST_POST_NOTIFICATIONS);
    }

    private static void touchFlagFile(Context context, String name) {
        try {
            // createNewFile returns false when the file already exists, so marking twice is
            // harmless. An I/O failure leaves the flag unset and reports nothing.
            getNoBackupFile(context, name).createNewFile();
        } catch (Exception ignored) {
        }
    }

    /**
     * True before any request has been recorded, or when the system says a rationale should be
     * shown. After a permanent denial the system flag is false, so this returns false.
     */
    static boolean shouldShowPermissionRationale(Activity activity) {
        return requiresPostNotificationsPermission()
                && (!wasPermissionRequested(activity)
                || activity.shouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS));
    }

    static boolean wasPermissionRequested(Context context) {
        return getNoBackupFile(context, "permiso-notificaciones-pedido").exists();
    }
}

/*
 * Screen with no layout of its own that steers the user toward enabling notifications, then
 * reopens LauncherActivity on the welcome address. On a fresh start it does one of three things.
 * It goes straight to the launcher when notifications are already on. It shows the system
 * permission dialog while that dialog can still appear. Otherwise it sends the user to the system
 * notification settings. awaitingSettingsReturn links the settings trip to onActivityResult, which
 * then chooses between launching and finishing when the user comes back. Every path ends in
 * finish, either directly or through openLauncher.
 */
package tv.jalriria.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class PermisoActivity extends Activity {

    /**
     * Set just before leaving for system settings and kept across recreation under the "ajustes"
     * key. It is cleared by the settings screen's result, which reads it.
     */
    private boolean awaitingSettingsReturn;

    private static final int REQUEST_SETTINGS = 7302;

    private void openAppNotificationSettings() {
        Intent intent;
        // Android 8.0 and later have a screen for the app's own notification settings. Older
        // versions fall back to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
        }

        // The flag is set before the start and reset, with finish, if no settings screen can be
        // started. This way the activity never waits for a return that cannot come.
        try {
            this.awaitingSettingsReturn = true;
            startActivityForResult(intent, REQUEST_SETTINGS);
        } catch (Exception e) {
            this.awaitingSettingsReturn = false;
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation only the flag is restored; no dialog or settings screen opens again, and
        // onActivityResult continues the flow.
        if (savedInstanceState != null) {
            this.awaitingSettingsReturn = savedInstanceState.getBoolean("ajustes", false);
            return;
        }

        if (NotificationHelper.areNotificationsAllowed(this) && this.areNotificationsEnabled()) {
            this.openLauncher();
            return;
        }

        // The dialog is used only before the first recorded request or while the system still
        // offers a rationale. Once neither holds, the code goes to settings instead.
        if (!NotificationHelper.areNotificationsAllowed(this)
                && NotificationHelper.shouldShowPermissionRationale(this)) {
            NotificationHelper.requestNotificationPermission(this);
            return;
        }

        this.openAppNotificationSettings();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case NotificationHelper.REQUEST_POST_NOTIFICATIONS:
                // The request is recorded whatever the answer. From then on,
                // shouldShowPermissionRationale depends only on the system's own rationale flag.
                NotificationHelper.markPermissionRequested(this);
                if (NotificationHelper.areNotificationsAllowed(this)) {
                    this.openLauncher();
                } else {
                    this.finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no settings trip pending do nothing.
        if (!this.awaitingSettingsReturn) {
            return;
        }

        this.awaitingSettingsReturn = false;

        if (NotificationHelper.areNotificationsAllowed(this) && this.areNotificationsEnabled()) {
            this.openLauncher();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ajustes", this.awaitingSettingsReturn);
    }

    private boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    private void openLauncher() {
        // The welcome is marked shown here because this activity supplies the welcome address
        // itself as the intent data.
        NotificationHelper.markWelcomeShown(this);
        // Because the intent carries data, LauncherActivity's resolveLaunchUri returns null and
        // the address given here is kept. CLEAR_TOP removes activities stacked above an existing
        // launcher instance.
        Intent mainIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://jalriria.tv/notificaciones/?activar=1"), this, LauncherActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }
}

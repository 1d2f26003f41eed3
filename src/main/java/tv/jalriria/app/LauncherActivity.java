/*
 * Opens the app's web content, but first asks for the notification permission when it is missing.
 * On one launch it also swaps the launch address for a notification welcome page, as long as the
 * welcome flag file is absent. While the permission is denied, shouldLaunchImmediately answers no
 * and onCreate asks for the permission. onRequestPermissionsResult then calls launchTwa once any
 * answer arrives. The pending-request flag is saved with the instance state, so a recreated
 * activity does not ask a second time.
 */
package tv.jalriria.app;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class LauncherActivity extends com.google.androidbrowserhelper.trusted.LauncherActivity {
    /**
     * Caches the welcome address after the first resolution. Without it, a later call would find
     * the flag file already written and fall back to the base address.
     */
    private Uri pendingUri;
    /**
     * Set from onCreate until the permission answer arrives. While it is set, getLaunchingUrl
     * keeps the base address.
     */
    private boolean awaitingPermission;

    // El lanzamiento se retrasa mientras falte el permiso de notificaciones.
    @Override
    protected boolean shouldLaunchImmediately() {
        return !NotificationHelper.isPermissionDenied(this);
    }

    @Override
    protected Uri getLaunchingUrl() {
        Uri target = super.getLaunchingUrl();
        if (!awaitingPermission) {
            Uri welcome = this.resolveLaunchUri();
            if (welcome != null) {
                target = welcome;
            }
        }

        return target;
    }

    private Uri resolveLaunchUri() {
        if (this.pendingUri != null) {
            return this.pendingUri;
        }
        // An incoming intent with its own data keeps that address, so the welcome page never
        // replaces a deep link.
        if (this.getIntent() != null && this.getIntent().getData() != null) {
            return null;
        }
        // Skipped when the permission is missing, when the user has switched notifications off, or
        // when the welcome was already shown.
        if (!NotificationHelper.areNotificationsAllowed(this) || NotificationHelper.isWelcomeShown(this)) {
            return null;
        }

        // The flag is written before returning, so the welcome page is chosen only once across
        // launches.
        NotificationHelper.markWelcomeShown(this);
        this.pendingUri = Uri.parse("https://jalriria.tv/notificaciones/?activar=1");
        return this.pendingUri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (!this.isFinishing() && NotificationHelper.isPermissionDenied(this)) {
            this.awaitingPermission = true;
            // A saved true means a request was already pending before recreation, so the dialog is
            // not requested again.
            if (savedInstanceState == null || !savedInstanceState.getBoolean("jalriria_esperando_permiso", false)) {
                NotificationHelper.requestNotificationPermission(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any answer, granted or refused, records the request and launches; the launch does not
        // depend on the result.
        if (requestCode == NotificationHelper.REQUEST_POST_NOTIFICATIONS && this.awaitingPermission) {
            this.awaitingPermission = false;
            NotificationHelper.markPermissionRequested(this);
            this.launchTwa();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("jalriria_esperando_permiso", this.awaitingPermission);
    }
}

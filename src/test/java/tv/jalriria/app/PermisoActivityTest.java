/*
 * Checks the activity that asks for notification permission by itself. When notifications are
 * already allowed it opens the launcher at the welcome address; while the system dialog can still
 * be shown it asks with it; once the dialog is spent it sends the user to the app's notification
 * settings and decides when they come back. assertLauncherOpened reads the next started intent
 * through HomeScreen.opened. The dialog counts as spent when a request has been recorded and no
 * rationale is allowed.
 */
package tv.jalriria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.jalriria.app.LauncherActivityTest.PERMISSION;
import static tv.jalriria.app.LauncherActivityTest.WELCOME;
import static tv.jalriria.app.HomeScreen.opened;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermisoActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    private PermisoActivity start() {
        return Robolectric.buildActivity(PermisoActivity.class).setup().get();
    }

    private void assertLauncherOpened(Activity activity) {
        Intent launcher = opened();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals(WELCOME, launcher.getDataString());
        // Compared exactly, so any flag added beyond new-task and clear-top fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, launcher.getFlags());
        assertTrue(activity.isFinishing());
        // Opening the launcher this way is expected to use up the welcome page, as in
        // LauncherActivityTest.
        assertTrue(NotificationHelper.isWelcomeShown(app));
    }

    /** Starts with the dialog spent: a request recorded and no rationale left. */
    private Intent startSettingsTrip(ActivityController<PermisoActivity> controller) {
        // Recorded before setup so that onCreate already sees the earlier request and goes to
        // settings.
        NotificationHelper.markPermissionRequested(app);
        controller.setup();
        Intent settings = opened();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The activity has to stay alive to receive the result of the settings screen.
        assertFalse(controller.get().isFinishing());
        return settings;
    }

    @Test
    public void notificationsOnOpenLauncher() {
        shadowOf(app).grantPermissions(PERMISSION);
        assertLauncherOpened(start());
    }

    @Test
    public void dialogWhilePossibleAndAnswerRecorded() {
        PermisoActivity refused = start();
        assertEquals(7301, shadowOf(refused).getLastRequestedPermission().requestCode);
        // A denial records the request and finishes without opening the launcher.
        refused.onRequestPermissionsResult(7301, PERMISSION, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(NotificationHelper.wasPermissionRequested(app));
        assertTrue(refused.isFinishing());
        assertNull(opened());

        // With a rationale allowed, the dialog shows again even though the refusal above recorded
        // a request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION[0], true);
        PermisoActivity allowed = start();
        assertEquals(7301, shadowOf(allowed).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(PERMISSION);
        allowed.onRequestPermissionsResult(7301, PERMISSION, new int[]{PackageManager.PERMISSION_GRANTED});
        assertLauncherOpened(allowed);
    }

    @Test
    public void settingsTripChoosesOnReturn() {
        ActivityController<PermisoActivity> off = Robolectric.buildActivity(PermisoActivity.class);
        Intent settings = startSettingsTrip(off);
        // The settings screen always returns RESULT_CANCELED, so the choice rests on the
        // permission state; here it is still missing, so nothing opens.
        shadowOf(off.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(off.get().isFinishing());
        assertNull(opened());

        ActivityController<PermisoActivity> on = Robolectric.buildActivity(PermisoActivity.class);
        settings = startSettingsTrip(on);
        // Recreated while in settings, so the result and the check go to the new instance from
        // on.get().
        on.recreate();
        shadowOf(app).grantPermissions(PERMISSION);
        shadowOf(on.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertLauncherOpened(on.get());
    }

    @Test
    public void finishesWhenNoSettingsScreenCanStart() {
        // Makes startActivity throw when no activity resolves the intent, as happens with the
        // settings intent here, so the activity has to finish instead.
        shadowOf(app).checkActivities(true);
        NotificationHelper.markPermissionRequested(app);
        PermisoActivity activity = start();
        assertTrue(activity.isFinishing());
        assertNull(opened());
    }
}

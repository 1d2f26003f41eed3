/*
 * Checks under Robolectric how the app's launcher activity picks the address it hands to the
 * browser: a deep link's own address, a welcome page on a first launch that can notify, or the
 * default address otherwise. Each test starts the activity with launch, which runs the whole setup
 * lifecycle, and reads the outcome with assertOpens, which takes the next started intent from the
 * application shadow through HomeScreen.opened. Tests that should skip the permission dialog call
 * grant first; without it the activity is expected to ask and wait.
 */
package tv.jalriria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.jalriria.app.HomeScreen.opened;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Shared with PermisoActivityTest, which imports WELCOME and PERMISSION.
     */
    static final String DEFAULT = "https://jalriria.tv/";
    static final String WELCOME = "https://jalriria.tv/notificaciones/?activar=1";
    /**
     * An array because both grantPermissions and onRequestPermissionsResult take the permissions
     * as an array.
     */
    static final String[] PERMISSION = {Manifest.permission.POST_NOTIFICATIONS};
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    private void grant() {
        shadowOf(app).grantPermissions(PERMISSION);
    }

    private LauncherActivity launch(Intent intent) {
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    /**
     * opened consumes the started intent, so each launch may be checked only once; a second call
     * would see a later start or null.
     */
    private void assertOpens(String address, LauncherActivity activity) {
        Intent view = opened();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(address, view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appStartsItsApplicationAndLauncher() {
        assertTrue(app instanceof Application);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(),
                app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
    }

    @Test
    public void defaultAddressOnceWelcomeShownOrNotificationsOff() {
        grant();
        // Permission is granted but notifications are off, so the default address is expected and
        // the welcome flag must stay unset.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertOpens(DEFAULT, launch(null));
        assertFalse(NotificationHelper.isWelcomeShown(app));

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        // Either condition alone, notifications off or welcome already shown, is enough to skip
        // the welcome page.
        NotificationHelper.markWelcomeShown(app);
        assertOpens(DEFAULT, launch(null));
    }

    @Test
    public void welcomeOnlyOnFirstLaunch() {
        grant();
        // The first launch with permission and notifications not turned off gets the welcome page
        // and sets the flag, so the second launch falls back to the default.
        assertOpens(WELCOME, launch(null));
        assertTrue(NotificationHelper.isWelcomeShown(app));
        assertOpens(DEFAULT, launch(null));
    }

    @Test
    public void deepLinkKeepsItsAddress() {
        grant();
        String link = "https://jalriria.tv/programas/7";
        assertOpens(link, launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        // A deep link opens as given and leaves the welcome page for a later launch.
        assertFalse(NotificationHelper.isWelcomeShown(app));
    }

    @Test
    public void missingPermissionAsksThenAnyAnswerLaunches() {
        LauncherActivity activity = launch(null);
        assertNull(opened());
        assertFalse(activity.isFinishing());
        // Without the permission the activity asks with request code 7301 and opens nothing until
        // it gets an answer.
        assertEquals(7301, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PERMISSION[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // An answer under a different request code is ignored: nothing opens and no request is
        // recorded.
        activity.onRequestPermissionsResult(1, PERMISSION, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(opened());
        assertFalse(NotificationHelper.wasPermissionRequested(app));

        // Even a denial launches; since the permission is still missing, the default address is
        // expected instead of the welcome page.
        activity.onRequestPermissionsResult(7301, PERMISSION, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(NotificationHelper.wasPermissionRequested(app));
        assertOpens(DEFAULT, activity);
    }

    @Test
    public void grantedAnswerAfterRecreationOpensWelcomeWithoutAskingTwice() {
        ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class).setup();
        // The answer must reach the recreated instance, which is expected not to ask a second
        // time.
        controller.recreate();
        LauncherActivity activity = controller.get();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        grant();
        activity.onRequestPermissionsResult(7301, PERMISSION, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(NotificationHelper.wasPermissionRequested(app));
        assertOpens(WELCOME, activity);
    }

    @Test
    public void delegationServiceIsRegisteredAndBinds() throws Exception {
        // Checks both that the manifest declares the service and that binding returns a binder.
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, DelegationService.class), 0));
        assertNotNull(Robolectric.buildService(DelegationService.class).create().get().onBind(new Intent()));
    }
}

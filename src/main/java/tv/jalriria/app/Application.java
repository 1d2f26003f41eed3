/*
 * Application subclass whose onCreate only defers to the platform base class.
 */
package tv.jalriria.app;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}

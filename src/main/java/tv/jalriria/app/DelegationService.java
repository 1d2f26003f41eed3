/*
 * Delegation service that adds nothing to the browser helper library's DelegationService beyond
 * calling its onCreate.
 */
package tv.jalriria.app;

public class DelegationService extends com.google.androidbrowserhelper.trusted.DelegationService {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}

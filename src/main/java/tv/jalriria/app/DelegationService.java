/*
 * Delegation service that adds nothing to trusted.BaseDelegationService beyond calling its
 * onCreate.
 */
package tv.jalriria.app;

import trusted.BaseDelegationService;

public class DelegationService extends BaseDelegationService {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}

/*
 * Stand-in for the web-app launcher library's delegation service base, which the browser binds to
 * for notification delegation. The browser can't be had here: the service only hands out a binder.
 */
package com.google.androidbrowserhelper.trusted;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DelegationService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

package com.forcetech.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for one of the forcetech P2P proxy services; the real library is a native engine not
 * served by any registry here. The app only binds it, so it is a bindable service with a plain
 * Binder.
 */
public class P2PService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}

/*
 * Android service with no binding interface: onBind returns null, so bindService gets none.
 */
package com.app.devlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VersionUpgradeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stand-in for Huawei HMS com.huawei.hms.push.HmsMessageService: the Push Kit service base whose callbacks
// HMS Core calls (here: the host or a test calls them directly). Not bindable.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onNewToken(String token, Bundle bundle) {
    }

    public void onTokenError(Exception e) {
    }

    public void onTokenError(Exception e, Bundle bundle) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}

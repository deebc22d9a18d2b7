// Stand-in for Huawei HMS com.huawei.hms.push.HmsMessageService: the Push Kit service base. HMS Core starts it with
// a com.huawei.push.action.MESSAGING_EVENT intent; onStartCommand hands that intent's message (data entries in the
// extras, message_type "new_token" with "token" for a token) to the callbacks, as the SDK does. Not bindable.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;

public class HmsMessageService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";

    /** Host side: the intent HMS Core starts the service with to deliver a data message. */
    public static Intent messageIntent(Map<String, String> data) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).putExtra("message_type", "received_message");
        for (Map.Entry<String, String> entry : data.entrySet()) intent.putExtra(entry.getKey(), entry.getValue());
        return intent;
    }

    /** Host side: the intent HMS Core starts the service with when it issues a new token. */
    public static Intent newTokenIntent(String token) {
        return new Intent(ACTION_MESSAGING_EVENT).putExtra("message_type", "new_token").putExtra("token", token);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            if ("new_token".equals(extras.getString("message_type"))) {
                onNewToken(extras.getString("token"));
            } else {
                Map<String, String> data = new LinkedHashMap<>();
                for (String key : extras.keySet()) {
                    if (!key.equals("message_type") && extras.get(key) instanceof String) data.put(key, extras.getString(key));
                }
                onMessageReceived(new RemoteMessage(data, null));
            }
        }
        return START_NOT_STICKY;
    }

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

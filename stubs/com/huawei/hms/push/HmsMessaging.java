// Stand-in for Huawei HMS com.huawei.hms.push.HmsMessaging: keeps the Push Kit auto-init flag in the app's
// own preferences (the real SDK keeps it in HMS Core).
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enabled) {
        context.getSharedPreferences("hms_push_stand_in", Context.MODE_PRIVATE).edit()
            .putBoolean("auto_init_enabled", enabled).apply();
    }

    public boolean isAutoInitEnabled() {
        return context.getSharedPreferences("hms_push_stand_in", Context.MODE_PRIVATE)
            .getBoolean("auto_init_enabled", false);
    }
}

// Stand-in for Huawei HMS com.huawei.hms.aaid.HmsInstanceId: HMS Core issues one push token per app id and keeps it
// (here in the app's "hms_push_stand_in" preferences) until deleteToken; without HMS Core on the device (see
// HuaweiApiAvailability) or without an app id, getToken fails with an ApiException as the SDK does.
package com.huawei.hms.aaid;

import android.content.Context;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;

import java.security.SecureRandom;

public class HmsInstanceId {
    /** The SDK's status code for a missing or invalid argument. */
    public static final int ERROR_ARGUMENTS_INVALID = 907135000;
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        int code = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context);
        if (code != HuaweiApiAvailability.SUCCESS) {
            throw new ApiException(code, "HMS Core is not available");
        }
        if (appId == null || appId.trim().isEmpty()) {
            throw new ApiException(ERROR_ARGUMENTS_INVALID, "appId is empty");
        }
        synchronized (HmsInstanceId.class) {
            String key = "token_" + appId.trim();
            String token = context.getSharedPreferences("hms_push_stand_in", Context.MODE_PRIVATE).getString(key, null);
            if (token == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                StringBuilder hex = new StringBuilder("IQAAAACy");
                for (byte b : bytes) hex.append(String.format("%02x", b & 0xff));
                token = hex.toString();
                context.getSharedPreferences("hms_push_stand_in", Context.MODE_PRIVATE).edit().putString(key, token).commit();
            }
            return token;
        }
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        int code = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context);
        if (code != HuaweiApiAvailability.SUCCESS) {
            throw new ApiException(code, "HMS Core is not available");
        }
        synchronized (HmsInstanceId.class) {
            context.getSharedPreferences("hms_push_stand_in", Context.MODE_PRIVATE).edit()
                .remove("token_" + (appId == null ? "" : appId.trim())).commit();
        }
    }
}

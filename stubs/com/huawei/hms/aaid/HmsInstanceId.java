// Stand-in for Huawei HMS com.huawei.hms.aaid.HmsInstanceId: the token HMS Core would issue is given by the
// host (setToken); without HMS Core on the device (see HuaweiApiAvailability) getToken fails as the SDK does.
package com.huawei.hms.aaid;

import android.content.Context;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private static volatile String issuedToken = "";
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Host side: the token HMS Core hands out from now on. */
    public static void setToken(String token) {
        issuedToken = token == null ? "" : token;
    }

    public String getToken(String appId, String scope) throws ApiException {
        int code = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context);
        if (code != HuaweiApiAvailability.SUCCESS) {
            throw new ApiException(code, "HMS Core is not available");
        }
        return issuedToken;
    }
}

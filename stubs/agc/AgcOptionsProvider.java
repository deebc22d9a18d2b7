// Stand-in for Huawei AGConnect com.huawei.agconnect.config.AGConnectServicesConfig (fromContext = getInstance):
// the app's AppGallery Connect settings from assets/agconnect-services.json.
package agc;

import android.content.Context;

public abstract class AgcOptionsProvider {
    public static AgcOptionsProvider getInstance(Context context) {
        return new agcimpl.AgcOptionsReader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** A value by its path such as "/client/app_id", or null when it is not set. */
    public abstract String getString(String path);
}

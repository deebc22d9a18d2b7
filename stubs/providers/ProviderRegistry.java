// Stand-in for org.chromium.net.CronetProvider.getAllProviders (Cronet API): the Cronet providers installed with the app.
// Here one: Cronet's Java fallback provider, whose engines hand on to the JDK's HTTP client (org.chromium.net stand-in).
package providers;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public final class ProviderRegistry {
    private ProviderRegistry() {
    }

    public static List<ProviderInfo> loadProviders(Context context) {
        return Collections.singletonList(new ProviderInfo("Fallback-Cronet-Provider") {
        });
    }
}

// Stand-in for org.chromium.net.CronetProvider.getAllProviders (Cronet API): the Cronet providers installed with the app.
// None is installed here yet (the engine over the JDK's HTTP client comes with the transfer work), so the list is empty.
package providers;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public final class ProviderRegistry {
    private ProviderRegistry() {
    }

    public static List<ProviderInfo> loadProviders(Context context) {
        return Collections.emptyList();
    }
}

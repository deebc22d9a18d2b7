// Stand-in for a media-session helper filling the state builder (TaskRunnable id 20; library class not identified).
package provider;

import java.util.List;
import session.SessionHandler;

public final class ProviderRegistry {
    private ProviderRegistry() {
    }

    public static void populate(SessionHandler.Builder builder, List<?> items, String title, String subtitle) {
        builder.items = items;
        builder.title = title;
        builder.subtitle = subtitle;
    }
}

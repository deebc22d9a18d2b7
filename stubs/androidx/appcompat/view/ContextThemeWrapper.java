// Stand-in for androidx.appcompat's androidx.appcompat.view.ContextThemeWrapper: a context with its own theme
// and configuration override, handing on to the framework's ContextWrapper.
package androidx.appcompat.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

public class ContextThemeWrapper extends ContextWrapper {
    public Resources.Theme wrappedTheme;
    public Resources cachedResources;
    public Configuration overrideConfig;

    public ContextThemeWrapper(Context base) {
        super(base);
    }

    @Override
    public Resources getResources() {
        if (cachedResources == null) {
            cachedResources = overrideConfig == null
                    ? super.getResources()
                    : createConfigurationContext(overrideConfig).getResources();
        }
        return cachedResources;
    }

    @Override
    public Resources.Theme getTheme() {
        // Unset, this stub returns the base theme; appcompat instead builds its own theme from its
        // theme resource.
        return wrappedTheme != null ? wrappedTheme : super.getTheme();
    }
}

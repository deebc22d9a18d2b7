// Stand-in for the known-issue set holder of androidx core-backported-fixes (ConfigFactory kind 1); identification uncertain.
package androidx.core.backported.fixes;

import java.util.Collections;
import java.util.Set;

public final class SetHolder {
    public static final Set<Object> items = Collections.emptySet();

    private SetHolder() {
    }
}

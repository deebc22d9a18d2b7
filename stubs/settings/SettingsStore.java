// Stand-in for a settings store with an editor (TaskRunnable id 25; library class not identified).
package settings;

import java.util.HashMap;
import java.util.Map;

public class SettingsStore {
    public final Editor editor = new Editor();
    public String zoneName;

    public static final class Editor {
        public final Model model = new Model();
        public boolean dirty;
        public int refreshCount;

        public void refresh() {
            refreshCount++;
        }
    }

    public static final class Model {
        public final Cache cache = new Cache();
    }

    public static final class Cache {
        public final Map<Integer, Object> byIndex = new HashMap<>();
    }
}

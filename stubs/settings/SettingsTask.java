// Stand-in for a settings task holding its store (TaskRunnable id 25; library class not identified).
package settings;

public class SettingsTask {
    public final Holder holder = new Holder();

    public static final class Holder {
        public Object value;
    }
}

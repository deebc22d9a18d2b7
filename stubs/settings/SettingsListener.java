// Stand-in for a settings listener (TaskRunnable id 25; library class not identified).
package settings;

public interface SettingsListener {
    Object advancedSettings();

    int index();
}

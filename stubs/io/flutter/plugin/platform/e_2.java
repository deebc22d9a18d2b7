// Stand-in for the View.OnSystemUiVisibilityChangeListener inside Flutter's io.flutter.plugin.platform.PlatformPlugin (b = the plugin).
package io.flutter.plugin.platform;

public class e_2 {
    public final PlatformPlugin b;

    public e_2(PlatformPlugin b) {
        this.b = b;
    }
}

// Stand-in for Flutter's io.flutter.plugin.platform.PlatformPlugin: f is its platform channel, which its
// system-UI listener reports to (IntTaskRunnable kind 9).
package io.flutter.plugin.platform;

import common.SystemChannel;

public class PlatformPlugin {
    public final SystemChannel f;

    public PlatformPlugin(SystemChannel f) {
        this.f = f;
    }
}

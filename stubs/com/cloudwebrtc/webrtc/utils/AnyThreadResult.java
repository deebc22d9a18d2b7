// Stand-in for flutter_webrtc's com.cloudwebrtc.webrtc.utils.AnyThreadResult (a MethodChannel.Result
// that replies on the main thread); only the error relay its posted task calls.
package com.cloudwebrtc.webrtc.utils;

import io.flutter.plugin.common.MethodChannel;

public final class AnyThreadResult {
    final MethodChannel.Result result;

    public AnyThreadResult(MethodChannel.Result result) {
        this.result = result;
    }

    /** Body of the task that error(...) posts to the main thread. */
    public static void a(AnyThreadResult self, String code, String message, Object details) {
        self.result.error(code, message, details);
    }
}

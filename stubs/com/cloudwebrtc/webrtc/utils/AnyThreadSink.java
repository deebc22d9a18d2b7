// Stand-in for flutter_webrtc's com.cloudwebrtc.webrtc.utils.AnyThreadSink (an EventSink that sends
// on the main thread); only the error relay its posted task calls.
package com.cloudwebrtc.webrtc.utils;

import io.flutter.plugin.common.EventChannel;

public final class AnyThreadSink {
    final EventChannel.EventSink eventSink;

    public AnyThreadSink(EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    /** Body of the task that error(...) posts to the main thread. */
    public static void b(AnyThreadSink self, String code, String message, Object details) {
        self.eventSink.error(code, message, details);
    }
}

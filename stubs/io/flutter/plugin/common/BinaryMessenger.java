// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the Flutter engine is not here).
// Messages travel as Java objects rather than codec-encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Marks the thread a handler runs on; the stand-in runs every handler on the caller's thread. */
    interface TaskQueue {
    }

    /** Registers (or, with null, removes) the app's handler for messages from Dart on a channel. */
    void setMessageHandler(String channel, Object handler);

    /** A message from the app to Dart; {@code reply} gets Dart's answer, if Dart gives one. */
    void send(String channel, Object message, Object reply);
}

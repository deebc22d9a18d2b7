/*
 * Flutter event-channel handler that keeps one shared sink for call events. onListen accepts a
 * subscriber only if it declares contract version 1, and onCancel drops the sink. sendEvent builds
 * a versioned payload and posts it to the main looper for delivery.
 */
package app.fenrerix.nativecall;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;
import app.camera.RunnableAction;

import java.util.Map;

public final class CallEventStreamHandler implements StreamHandler {

    public static final CallEventStreamHandler INSTANCE = new CallEventStreamHandler();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This is volatile because it is written on listen and cancel and read later when the posted
     * work runs.
     */
    public static volatile EventSink eventSink;
    // The event channel this handler is set on; MainActivity detaches it in onDestroy.
    public static io.flutter.plugin.common.EventChannel eventChannel;

    @Override
    public void onListen(final Object arguments, final EventSink events) {
        final Map args = arguments instanceof Map ? (Map) arguments : null;
        final Object version = args != null ? args.get("contractVersion") : null;
        final Number numberVersion = version instanceof Number ? (Number) version : null;
        // A missing map, a missing key or a value that is not a number is rejected. intValue
        // truncates, so a value of 1.0 is accepted.
        if (numberVersion == null || numberVersion.intValue() != 1) {
            // On a mismatch the listener receives an error, and its sink is not stored.
            events.error("NATIVE_CALL_CONTRACT_MISMATCH", "contractVersion=1 required", null);
            return;
        }
        eventSink = events;
    }

    @Override
    public void onCancel(final Object arguments) {
        eventSink = null;
    }

    public static void sendEvent(@Nullable final NativeCallRecord call, @NonNull final String type) {
        // Every event carries contractVersion 1, its type, and the current wall-clock time in
        // milliseconds.
        final Map<String, Object> payload = kotlin.collections.MapsKt.mutableMapOf(new kotlin.Pair[]{
            new kotlin.Pair("contractVersion", 1),
            new kotlin.Pair("type", type),
            new kotlin.Pair("occurredAt", System.currentTimeMillis())
        });
        // Call fields are added only when a call is given, so a null call sends only the three
        // base fields.
        if (call != null) {
            payload.put("callEventId", call.callEventId);
            payload.put("callId", call.callId);
            payload.put("status", call.status.value);
        }
        mainHandler.post(new RunnableAction(3, payload));
    }
}

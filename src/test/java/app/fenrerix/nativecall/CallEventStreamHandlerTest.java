package app.fenrerix.nativecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.EventChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallEventStreamHandlerTest {
    /** What Dart's side of the event channel receives. */
    private static final class RecordingSink implements EventChannel.EventSink {
        final List<Object> events = new ArrayList<>();
        final List<String> errors = new ArrayList<>();

        @Override
        public void success(Object event) {
            events.add(event);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            errors.add(errorCode);
        }

        @Override
        public void endOfStream() {
        }
    }

    @After
    public void cancel() {
        CallEventStreamHandler.INSTANCE.onCancel(null);
    }

    @Test
    public void onlyContractVersionOneListenersReceiveCallEvents() {
        RecordingSink stale = new RecordingSink();
        CallEventStreamHandler.INSTANCE.onListen(Collections.singletonMap("contractVersion", 2), stale);
        assertEquals(Collections.singletonList("NATIVE_CALL_CONTRACT_MISMATCH"), stale.errors);
        assertNull(CallEventStreamHandler.eventSink);

        RecordingSink sink = new RecordingSink();
        CallEventStreamHandler.INSTANCE.onListen(Collections.singletonMap("contractVersion", 1), sink);
        assertSame(sink, CallEventStreamHandler.eventSink);
        NativeCallRecord record = new NativeCallRecord("evt-1", "call-1", "", "", "Caller", "audio", false,
            CallState.RINGING, 1L, 1L, 1L, 60000L, "huawei", "", "", "", "");
        CallEventStreamHandler.sendEvent(record, "ringing");
        // Delivery is posted to the main thread.
        assertTrue(sink.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        Map event = (Map) sink.events.get(0);
        assertEquals(1, event.get("contractVersion"));
        assertEquals("ringing", event.get("type"));
        assertEquals("evt-1", event.get("callEventId"));
        assertEquals("call-1", event.get("callId"));
        assertEquals("ringing", event.get("status"));

        // After cancel, events are dropped rather than sent to the old sink.
        CallEventStreamHandler.INSTANCE.onCancel(null);
        CallEventStreamHandler.sendEvent(null, "ended");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sink.events.size());
    }
}

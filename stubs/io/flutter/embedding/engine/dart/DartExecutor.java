// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor. Dart is not here: this keeps each
// channel's handler so that the example and the tests can do Dart's part (call a method and read the reply,
// listen on an event channel, see what the app sends to Dart).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    /** What the app sent to Dart on a channel. */
    public static final class Sent {
        public final String channel;
        public final Object message;

        Sent(String channel, Object message) {
            this.channel = channel;
            this.message = message;
        }

        @Override
        public String toString() {
            Object shown = message instanceof MethodCall
                    ? ((MethodCall) message).method + " " + ((MethodCall) message).arguments
                    : message;
            return channel + ": " + shown;
        }
    }

    /** The app's answer to one method call from Dart. */
    public static final class Reply implements MethodChannel.Result, BasicMessageChannel.Reply<Object> {
        public volatile boolean done;
        public volatile boolean notImplemented;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;
        public volatile Object errorDetails;
        public volatile int replies;

        @Override
        public synchronized void success(Object result) {
            value = result;
            finish();
        }

        @Override
        public synchronized void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            errorDetails = details;
            finish();
        }

        /** The answer to a message on a basic message channel. */
        @Override
        public void reply(Object message) {
            success(message);
        }

        @Override
        public synchronized void notImplemented() {
            notImplemented = true;
            finish();
        }

        private void finish() {
            replies++;
            done = true;
            notifyAll();
        }

        /** Waits up to {@code millis} for the reply (handlers may answer from another thread). */
        public synchronized Reply await(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (!done && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return this;
        }

        @Override
        public String toString() {
            if (!done) return "(no reply yet)";
            if (notImplemented) return "notImplemented";
            if (errorCode != null) return "error " + errorCode + ": " + errorMessage;
            return "success " + value;
        }
    }

    /** Events a Dart listener received on an event channel. */
    public static final class Events implements EventChannel.EventSink {
        public final List<Object> events = Collections.synchronizedList(new ArrayList<>());
        public final List<String> errors = Collections.synchronizedList(new ArrayList<>());
        public volatile boolean ended;

        @Override
        public void success(Object event) {
            events.add(event);
        }

        @Override
        public void error(String code, String message, Object details) {
            errors.add(code + ": " + message);
        }

        @Override
        public void endOfStream() {
            ended = true;
        }
    }

    private final Map<String, Object> handlers = new ConcurrentHashMap<>();
    public final List<Sent> sentToDart = Collections.synchronizedList(new ArrayList<>());

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message, Object reply) {
        // No Dart code answers here; the message is kept for the Dart side to read.
        sentToDart.add(new Sent(channel, message));
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    public Object handler(String channel) {
        return handlers.get(channel);
    }

    /** Dart's part: calls {@code method} on a method channel; a channel with no handler is not implemented. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        Object handler = handlers.get(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            try {
                ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), reply);
            } catch (RuntimeException e) {
                // As Flutter's MethodChannel does, a handler that throws answers Dart with an "error" reply.
                reply.error("error", e.getMessage(), null);
            }
        } else {
            reply.notImplemented();
        }
        return reply;
    }

    /** Dart's part: sends {@code message} on a basic message channel; a channel with no handler is not implemented. */
    @SuppressWarnings("unchecked")
    public Reply sendMessage(String channel, Object message) {
        Reply reply = new Reply();
        Object handler = handlers.get(channel);
        if (handler instanceof BasicMessageChannel.MessageHandler) {
            ((BasicMessageChannel.MessageHandler<Object>) handler).onMessage(message, reply);
        } else {
            reply.notImplemented();
        }
        return reply;
    }

    /** Dart's part: starts listening on an event channel. */
    public Events listen(String channel, Object arguments) {
        Events events = new Events();
        Object handler = handlers.get(channel);
        if (handler instanceof EventChannel.StreamHandler) {
            ((EventChannel.StreamHandler) handler).onListen(arguments, events);
        } else {
            events.error("NO_HANDLER", "no stream handler on " + channel, null);
        }
        return events;
    }

    /** Dart's part: stops listening on an event channel. */
    public void cancel(String channel, Object arguments) {
        Object handler = handlers.get(channel);
        if (handler instanceof EventChannel.StreamHandler) {
            ((EventChannel.StreamHandler) handler).onCancel(arguments);
        }
    }

    /** The method calls the app made to Dart on a channel, in order. */
    public List<MethodCall> callsSentTo(String channel) {
        List<MethodCall> calls = new ArrayList<>();
        synchronized (sentToDart) {
            for (Sent sent : sentToDart) {
                if (sent.channel.equals(channel) && sent.message instanceof MethodCall) {
                    calls.add((MethodCall) sent.message);
                }
            }
        }
        return calls;
    }
}

// Stand-in for Flutter's io.flutter.plugin.common.BasicMessageChannel over the stand-in BinaryMessenger.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    /** Answers one message from Dart. */
    public interface Reply<T> {
        void reply(T reply);
    }

    /** The app's handler for messages from Dart on this channel. */
    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this(messenger, name, codec, null);
    }

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec,
            BinaryMessenger.TaskQueue taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Registers the handler; null removes it. */
    public void setMessageHandler(MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler);
    }
}

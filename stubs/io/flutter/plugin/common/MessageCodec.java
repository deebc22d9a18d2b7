// Stand-in for Flutter's io.flutter.plugin.common.MessageCodec. The stand-in messenger passes messages as Java
// objects, so no encoding to bytes happens and the codec only marks a channel's message type.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}

// Stand-in for Flutter's io.flutter.plugin.common.StandardMessageCodec (lists, maps, strings, numbers...).
// Messages stay Java objects on the stand-in messenger, so there is nothing to encode.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
}

// Stand-in name for Flutter's io.flutter.plugin.common.MessageCodec, as CallRequest.kt calls it.
package messaging

typealias Codec = io.flutter.plugin.common.MessageCodec<Any?>

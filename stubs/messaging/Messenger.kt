// Stand-in name for Flutter's io.flutter.plugin.common.BinaryMessenger, as CallRequest.kt calls it.
package messaging

typealias Messenger = io.flutter.plugin.common.BinaryMessenger

// Stand-in name for Flutter's io.flutter.plugin.common.BasicMessageChannel, as CallRequest.kt calls it.
package support

typealias MessageChannel<T> = io.flutter.plugin.common.BasicMessageChannel<T>

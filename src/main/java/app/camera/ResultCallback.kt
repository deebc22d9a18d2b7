package app.camera

import io.flutter.plugin.common.MethodChannel

/**
 * The BLE scan's on-found action for `isNearby` (the only kind, 3): the named device is near, so
 * Dart gets true.
 */
class ResultCallback(
  private val kind: Int,
  private val result: MethodChannel.Result,
) : (Any?) -> Unit {
  override fun invoke(device: Any?) {
    result.success(true)
  }
}

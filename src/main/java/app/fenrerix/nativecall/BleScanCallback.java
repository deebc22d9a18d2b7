/*
 * Watches Bluetooth LE scan results for a device whose name equals targetName or starts with it
 * (case-sensitive), and ends the scan on the first match or on a scan failure. Both paths take the
 * same steps. They set the shared finished flag, clear the handler's pending work, and stop the
 * scanner with the callback held in callbackHolder. They then report through onDeviceFound or
 * onFailure. After that, later results and failures are ignored.
 */
package app.fenrerix.nativecall;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;

import java.util.List;

public final class BleScanCallback extends ScanCallback {
   public final String targetName;
   public final kotlin.jvm.functions.Function1 onDeviceFound;
   /**
    * A shared reference rather than a plain boolean, so the code that created this callback sees
    * the same value once a match or failure has set it.
    */
   public final kotlin.jvm.internal.Ref.BooleanRef finished;
   public final Handler handler;
   public final BluetoothLeScanner scanner;
   /**
    * Holds the ScanCallback passed to stopScan. If it is still null at shutdown, the Kotlin
    * uninitialized-property exception is thrown and caught just below, so the outcome is still
    * reported.
    */
   public final kotlin.jvm.internal.Ref.ObjectRef callbackHolder;
   public final kotlin.jvm.functions.Function2 onFailure;

   public BleScanCallback(String targetName, kotlin.jvm.functions.Function1 onDeviceFound, kotlin.jvm.internal.Ref.BooleanRef finished, Handler handler, BluetoothLeScanner scanner, kotlin.jvm.internal.Ref.ObjectRef callbackHolder, kotlin.jvm.functions.Function2 onFailure) {
      this.targetName = targetName;
      this.onDeviceFound = onDeviceFound;
      this.finished = finished;
      this.handler = handler;
      this.scanner = scanner;
      this.callbackHolder = callbackHolder;
      this.onFailure = onFailure;
   }

   @Override
   public final void onBatchScanResults(List<ScanResult> results) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(results, "results");
      for (ScanResult result : results) {
         // Each batched result is matched like a single one. Once the first match sets finished,
         // the rest of the batch does nothing.
         this.onScanResult(1, result);
      }
   }

   @Override
   public final void onScanFailed(int errorCode) {
      if (!this.finished.element) {
         this.finished.element = true;
         // Passing null removes every pending callback and message on this handler, not only those
         // posted for this scan.
         this.handler.removeCallbacksAndMessages(null);

         try {
            Object callback = this.callbackHolder.element;
            if (callback == null) {
               kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("callback");
               throw null;
            }

            this.scanner.stopScan((ScanCallback) callback);
         } catch (Exception ignored) {
         }

         String message = "BLE scan failed: " + errorCode;
         this.onFailure.invoke("BLE_SCAN_FAILED", message);
      }
   }

   @Override
   public final void onScanResult(int callbackType, ScanResult scanResult) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scanResult, "scanResult");
      ScanRecord scanRecord = scanResult.getScanRecord();
      String deviceName;
      if (scanRecord != null) {
         deviceName = scanRecord.getDeviceName();
      } else {
         deviceName = null;
      }

      if (deviceName == null) {
         // Falls back to the name the system holds for the device when the advertisement carries
         // none.
         deviceName = scanResult.getDevice().getName();
      }

      String target = this.targetName;
      // For example, with targetName "Sensor", the names "Sensor" and "Sensor-2" both match, while
      // "sensor" does not.
      if (kotlin.jvm.internal.Intrinsics.areEqual(deviceName, target) || deviceName != null && kotlin.text.StringsKt.startsWith(deviceName, target, false)) {
         if (!this.finished.element) {
            this.finished.element = true;
            this.handler.removeCallbacksAndMessages(null);

            try {
               Object callback = this.callbackHolder.element;
               if (callback == null) {
                  kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("callback");
                  throw null;
               }

               this.scanner.stopScan((ScanCallback) callback);
            } catch (Exception ignored) {
            }

            BluetoothDevice device = scanResult.getDevice();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(device, "getDevice(...)");
            this.onDeviceFound.invoke(device);
         }
      }
   }
}

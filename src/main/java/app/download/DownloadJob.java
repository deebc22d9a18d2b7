/*
 * Runs one of three deferred jobs when invoked: resuming a download from the destination file's
 * current length, running a chunked upload, or resolving a mode from observable state. The
 * constructors fill the untyped request, downloader and callback slots, and invoke reads mode to
 * pick the branch. The download and upload branches hand work to the plugin over HTTP2 and return
 * Unit; the third returns the resolver's result.
 */
package app.download;

import app.camera.CameraDispatchTask;

import app.fenrerix.nativecall.DispatchRunnable;
import io.flutter.plugin.common.MethodChannel;

import app.cronet.CronetDownloadRequest;
import app.cronet.HttpProtocol;
import app.cronet.CronetUploadRequest;

import app.mode.ModeHolder;
import app.mode.OperatingMode;

import kotlin.Unit;

import android.util.Log;

import java.io.File;
import java.util.Map;

import app.config.ModeParams;
import app.config.ModeState;

import app.resolver.ModeResolver;

import kotlin.jvm.functions.Function0;

/**
 * Runs one of three jobs chosen by mode. The untyped fields are cast by mode in invoke, so a
 * mismatched mode and field types throws ClassCastException there.
 */
public final class DownloadJob implements Function0<Object> {

  public final int mode;

  public final Object request;

  public final Object downloader;

  public final Object callback;

  /**
   * This typed constructor always sets mode 1, so the job runs a chunk upload.
   */
  public DownloadJob(FastMediaTransferPlugin downloader, CronetUploadRequest request, MethodChannel.Result callback) {
    this.mode = 1;
    this.downloader = downloader;
    this.request = request;
    this.callback = callback;
  }

  @Override
  public final Object invoke() {
    switch (mode) {
    case 0:
      CronetDownloadRequest request = (CronetDownloadRequest) this.request;
      FastMediaTransferPlugin downloader = (FastMediaTransferPlugin) this.downloader;
      MethodChannel.Result callback = (MethodChannel.Result) this.callback;
      File file = request.destination;
      // The resume point is the number of bytes already on disk.
      long offset = file.length();
      // Resumes only when the bytes on disk are at least the request's starting offset and still
      // short of the expected total. For example, with offset 0, total 1000 and a 400-byte file, a
      // new request starts at 400. A file already at 1000 bytes, or one shorter than the start,
      // falls to the else branch.
      if (offset >= request.offset && offset < request.expectedTotalBytes) {
        // The new request copies every field except offset, which becomes the on-disk length.
        downloader.runRangeDownload(
            new CronetDownloadRequest(request.transferId, request.url, file, offset,
                request.expectedTotalBytes, request.headers),
            HttpProtocol.HTTP2, callback);
      } else {
        CameraDispatchTask action = new CameraDispatchTask(5, callback, "download_integrity_verification_required");
        // The integrity error is posted to the plugin's main handler instead of being reported on
        // this thread.
        downloader.mainHandler.post(new DispatchRunnable(downloader, action, 8, false));
      }
      return Unit.INSTANCE;
    case 1:
      FastMediaTransferPlugin downloader1 = (FastMediaTransferPlugin) this.downloader;
      CronetUploadRequest request1 = (CronetUploadRequest) this.request;
      MethodChannel.Result callback1 = (MethodChannel.Result) this.callback;
      downloader1.runChunkUpload(request1, HttpProtocol.HTTP2, callback1);
      return Unit.INSTANCE;
    default:
      ModeState state = (ModeState) this.request;
      ModeResolver mm = (ModeResolver) this.downloader;
      ModeParams result = (ModeParams) this.callback;

      // The operating mode is used only while the holder is enabled; otherwise it is null and the
      // numeric mode defaults to 0.
      OperatingMode operatingMode =
          ((ModeHolder) state.modeHolder.getValue()).isEnabled()
              ? (OperatingMode) state.operatingMode.getValue()
              : null;
      int i;
      if (operatingMode != null) {
        i = operatingMode.value;
        if (i == 1) {
          i = 1;
        } else if (i != 0) {
          // a custom mode must not reuse one of the standard mode values
          if (i == 0 || i == 1) {
            Log.e("CXCP", "Custom operating mode " + i + " conflicts with standard modes");
            throw new IllegalArgumentException("kotlin.Unit");
          }
        } else {
          i = 0;
        }
      } else {
        i = 0;
      }

      // The resolver receives the numeric mode, the possibly null mode object, the current
      // parameters map and the current extras map.
      return mm.resolve(
          i, operatingMode, false, result, null, (Map) state.parameters.getValue(),
          (Map) state.extras.getValue());
    }
  }

  /**
   * Any mode other than 0 or 1 selects the resolver branch.
   */
  public DownloadJob(Object request, Object downloader, Object callback, int mode) {
    this.request = request;
    this.downloader = downloader;
    this.callback = callback;
    this.mode = mode;
  }
}

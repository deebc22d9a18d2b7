package app.camera2;

import androidx.camera.featurecombinationquery.SupportQueryResult;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.SessionConfiguration;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Answers whether a session configuration is supported, either from one camera's device setup or
 * by asking a list of supports in order.
 */
public final class CameraSessionSupport {

  public final Object delegate;
  public final int variant;

  public final SupportQueryResult checkConfiguration(SessionConfiguration config) throws CameraAccessException {
    if (this.variant == 0) {
      // The first delegate with a definite answer decides.
      ArrayList delegates = (ArrayList) this.delegate;
      Iterator iterator = delegates.iterator();

      while (iterator.hasNext()) {
        CameraSessionSupport support = (CameraSessionSupport) iterator.next();
        SupportQueryResult result = support.checkConfiguration(config);
        // The device-setup variant builds 1 for supported and 2 for not. A delegate whose result
        // has result 0 is skipped, and the first other result wins.
        if (result.result != 0) {
          return result;
        }
      }

      // An empty list, or one where every delegate gave 0, yields 0.
      return new SupportQueryResult(0);
    } else {
      boolean sessionConfigurationSupported = ((CameraDevice.CameraDeviceSetup) this.delegate)
          .isSessionConfigurationSupported(config);

      int support = sessionConfigurationSupported ? 1 : 2;

      // The parsed build date is discarded, so the result depends only on the device-setup answer.
      String buildDate = System.getProperty("ro.build.date.utc");
      if (buildDate != null) {
        try {
          Long.parseLong(buildDate);
        } catch (NumberFormatException e) {
          // A non-numeric build date is ignored.
        }
      }

      return new SupportQueryResult(support);
    }
  }

  public CameraSessionSupport(CameraManager manager, String cameraId) {
    this.variant = 1;
    try {
      // CameraAccessException is checked. It is rethrown unchanged so the constructor need not
      // declare it.
      this.delegate = manager.getCameraDeviceSetup(cameraId);
    } catch (Throwable e) {
      throw throwUnchecked(e);
    }
  }

  public CameraSessionSupport(ArrayList delegates) {
    this.variant = 0;
    this.delegate = delegates;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

/*
 * Checks that the CameraControl and QualitySelector message channels, once set up on an engine's
 * Dart executor, unpack each message's argument list, call the matching API method and wrap its
 * answer in a reply list. Camera-control calls go through a recording subclass whose callbacks
 * fire at once, so each reply is ready when sendMessage returns. Quality-selector constructor
 * calls are checked through the registrar's instance manager, where the created object should sit
 * under the identifier Dart sent.
 */
package camera.compat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Size;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.camerax.CameraXLibraryPigeonProxyApiRegistrar;
import io.flutter.plugins.camerax.PigeonApiCameraControl;
import io.flutter.plugins.camerax.PigeonApiQualitySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PigeonChannelsTest {
    /**
     * Channel names are this prefix plus the method name, as in CONTROL + "setZoomRatio".
     */
    private static final String CONTROL = "dev.flutter.pigeon.camera_android_camerax.CameraControl.";
    private static final String SELECTOR = "dev.flutter.pigeon.camera_android_camerax.QualitySelector.";

    /** A camera control that records each call and answers at once; the torch fails. */
    private static final class RecordingControl extends PigeonApiCameraControl {
        /**
         * One entry per call, in call order: the method name plus its argument as text, so the
         * test sees both routing and value conversion.
         */
        final List<String> calls = new ArrayList<>();

        RecordingControl(CameraXLibraryPigeonProxyApiRegistrar registrar) {
            super(registrar);
        }

        @Override
        public void enableTorch(Object instance, boolean torch, Function1<Object, Unit> callback) {
            calls.add("enableTorch " + torch);
            // Handing a Throwable to the callback is how this class reports failure; the test
            // expects an error reply whose first element is the exception's simple class name.
            callback.invoke(new IllegalStateException("No flash unit"));
        }

        @Override
        public void setZoomRatio(Object instance, double ratio, Function1<Object, Unit> callback) {
            calls.add("setZoomRatio " + ratio);
            // A null result should come back as a one-element list holding null.
            callback.invoke(null);
        }

        @Override
        public void startFocusAndMetering(Object instance, Object action, Function1<Object, Unit> callback) {
            calls.add("startFocusAndMetering " + action);
            callback.invoke("focused");
        }

        @Override
        public void cancelFocusAndMetering(Object instance, Function1<Object, Unit> callback) {
            calls.add("cancelFocusAndMetering");
            callback.invoke(null);
        }

        @Override
        public void setExposureCompensationIndex(Object instance, long index, Function1<Object, Unit> callback) {
            calls.add("setExposureCompensationIndex " + index);
            // Echoes the long it received, so the Integer 3 Dart sends must arrive widened and
            // return as 3L.
            callback.invoke(index);
        }
    }

    @Test
    public void cameraControlChannelsAnswerOnTheEnginesMessenger() {
        DartExecutor dart = new FlutterEngine().getDartExecutor();
        RecordingControl api = new RecordingControl(new CameraXLibraryPigeonProxyApiRegistrar(dart));
        CallRequestKt.setUpCameraControlChannels(dart, api);
        Object control = new Object();

        assertEquals(Collections.singletonList(null), dart.sendMessage(CONTROL + "setZoomRatio", Arrays.asList(control, 2.5)).value);
        assertEquals(Collections.singletonList("focused"), dart.sendMessage(CONTROL + "startFocusAndMetering", Arrays.asList(control, "center")).value);
        assertEquals(Collections.singletonList(null), dart.sendMessage(CONTROL + "cancelFocusAndMetering", Collections.singletonList(control)).value);
        assertEquals(Collections.singletonList(3L), dart.sendMessage(CONTROL + "setExposureCompensationIndex", Arrays.asList(control, 3)).value);
        List<?> torch = (List<?>) dart.sendMessage(CONTROL + "enableTorch", Arrays.asList(control, true)).value;
        assertEquals("IllegalStateException", torch.get(0));
        // The recorded order matches the send order because every callback fires synchronously
        // inside its handler.
        assertEquals(Arrays.asList("setZoomRatio 2.5", "startFocusAndMetering center", "cancelFocusAndMetering",
                "setExposureCompensationIndex 3", "enableTorch true"), api.calls);

        // With no API the same call clears the handlers.
        CallRequestKt.setUpCameraControlChannels(dart, null);
        // Clearing is checked both ways: no handler stays registered, and a message to a cleared
        // channel is answered as not implemented instead of reaching the old API.
        assertFalse(dart.hasHandler(CONTROL + "enableTorch"));
        assertTrue(dart.sendMessage(CONTROL + "setZoomRatio", Arrays.asList(control, 1.0)).notImplemented);
    }

    @Test
    public void qualitySelectorChannelsCreateAndAnswer() {
        DartExecutor dart = new FlutterEngine().getDartExecutor();
        CameraXLibraryPigeonProxyApiRegistrar registrar = new CameraXLibraryPigeonProxyApiRegistrar(dart);
        // Returns plain strings and a Size, so the test can read back exactly what each channel
        // stored or replied.
        PigeonApiQualitySelector api = new PigeonApiQualitySelector(registrar) {
            @Override
            public Object from(Object quality, Object fallbackRule) {
                return "selector " + quality;
            }

            @Override
            public Object fromOrderedList(List<?> qualities, Object fallbackRule) {
                return "selector " + qualities;
            }

            @Override
            public Object getResolution(Object cameraInfo, Object quality) {
                return "FHD".equals(quality) ? new Size(1920, 1080) : null;
            }
        };
        CallRequestKt.setUpQualitySelectorChannels(dart, api);

        // The message is [identifier, quality, fallback rule]; the reply holds no value because
        // the created selector is stored under identifier 7 instead of being returned.
        assertEquals(Collections.singletonList(null), dart.sendMessage(SELECTOR + "from", Arrays.asList(7L, "HD", null)).value);
        assertEquals("selector HD", registrar.getInstanceManager().getInstance(7));
        dart.sendMessage(SELECTOR + "fromOrderedList", Arrays.asList(8L, Arrays.asList("UHD", "SD"), null));
        assertEquals("selector [UHD, SD]", registrar.getInstanceManager().getInstance(8));
        // getResolution takes no identifier: the message is just [cameraInfo, quality], and the
        // Size comes back as the reply's single element.
        List<?> size = (List<?>) dart.sendMessage(SELECTOR + "getResolution", Arrays.asList("camera", "FHD")).value;
        assertEquals(new Size(1920, 1080), size.get(0));
        // A malformed message is answered with an error, not thrown at Dart.
        List<?> error = (List<?>) dart.sendMessage(SELECTOR + "from", Collections.singletonList("no id")).value;
        // A Pigeon error reply has three elements (code, message, details), unlike the one-element
        // success list.
        assertSame(3, error.size());
    }
}

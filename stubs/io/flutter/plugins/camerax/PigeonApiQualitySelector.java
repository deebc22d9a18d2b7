// Stand-in for the camera_android_camerax plugin's Pigeon-generated PigeonApiQualitySelector (the native side
// of Dart's QualitySelector) and its message handlers. The plugin implements the methods; qualities, fallback
// rules and camera infos are passed as themselves, as the stand-in messenger carries Java objects.
package io.flutter.plugins.camerax;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.List;

public abstract class PigeonApiQualitySelector {
    private final CameraXLibraryPigeonProxyApiRegistrar pigeonRegistrar;

    public PigeonApiQualitySelector(CameraXLibraryPigeonProxyApiRegistrar pigeonRegistrar) {
        this.pigeonRegistrar = pigeonRegistrar;
    }

    public CameraXLibraryPigeonProxyApiRegistrar getPigeonRegistrar() {
        return pigeonRegistrar;
    }

    /** Creates an androidx.camera.video.QualitySelector for one VideoQuality and an optional FallbackStrategy. */
    public abstract Object from(Object quality, Object fallbackRule);

    public abstract Object fromOrderedList(List<?> qualities, Object fallbackRule);

    /** The android.util.Size of a quality on a camera, or null. */
    public abstract Object getResolution(Object cameraInfo, Object quality);

    /**
     * The generated message handlers of the three channels: 0 from and 1 fromOrderedList (arguments: the
     * identifier Dart gives the new instance, then the method's arguments), 2 getResolution.
     */
    public static final class Handler implements BasicMessageChannel.MessageHandler<Object> {
        private final PigeonApiQualitySelector api;
        private final int index;

        public Handler(PigeonApiQualitySelector api, int index) {
            this.api = api;
            this.index = index;
        }

        @Override
        public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
            List<?> args = (List<?>) message;
            List<Object> wrapped;
            try {
                switch (index) {
                    case 0:
                        api.getPigeonRegistrar().getInstanceManager().addDartCreatedInstance(
                                api.from(args.get(1), args.get(2)), ((Number) args.get(0)).longValue());
                        wrapped = CameraXLibraryPigeonUtils.wrapResult(null);
                        break;
                    case 1:
                        api.getPigeonRegistrar().getInstanceManager().addDartCreatedInstance(
                                api.fromOrderedList((List<?>) args.get(1), args.get(2)),
                                ((Number) args.get(0)).longValue());
                        wrapped = CameraXLibraryPigeonUtils.wrapResult(null);
                        break;
                    default:
                        wrapped = CameraXLibraryPigeonUtils.wrapResult(api.getResolution(args.get(0), args.get(1)));
                        break;
                }
            } catch (Throwable exception) {
                wrapped = CameraXLibraryPigeonUtils.wrapError(exception);
            }
            reply.reply(wrapped);
        }
    }
}

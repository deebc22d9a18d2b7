// Stand-in for the camera_android_camerax plugin's Pigeon-generated PigeonApiCameraControl (the native side of
// Dart's CameraControl) and its message handlers. The plugin implements the methods; `callback` gets the
// result, or the Throwable the call failed with. Instances are passed as themselves (androidx.camera.core
// CameraControl, FocusMeteringAction), as the stand-in messenger carries Java objects.
package io.flutter.plugins.camerax;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class PigeonApiCameraControl {
    private final CameraXLibraryPigeonProxyApiRegistrar pigeonRegistrar;

    public PigeonApiCameraControl(CameraXLibraryPigeonProxyApiRegistrar pigeonRegistrar) {
        this.pigeonRegistrar = pigeonRegistrar;
    }

    public CameraXLibraryPigeonProxyApiRegistrar getPigeonRegistrar() {
        return pigeonRegistrar;
    }

    public abstract void enableTorch(Object pigeonInstance, boolean torch, Function1<Object, Unit> callback);

    public abstract void setZoomRatio(Object pigeonInstance, double ratio, Function1<Object, Unit> callback);

    public abstract void startFocusAndMetering(Object pigeonInstance, Object action, Function1<Object, Unit> callback);

    public abstract void cancelFocusAndMetering(Object pigeonInstance, Function1<Object, Unit> callback);

    public abstract void setExposureCompensationIndex(Object pigeonInstance, long index,
            Function1<Object, Unit> callback);

    /**
     * The generated message handlers of the five channels: 0 enableTorch, 1 setZoomRatio, 2 startFocusAndMetering,
     * 3 cancelFocusAndMetering, 4 setExposureCompensationIndex. The message is the argument list.
     */
    public static final class Handler implements BasicMessageChannel.MessageHandler<Object> {
        private final PigeonApiCameraControl api;
        private final int index;

        public Handler(PigeonApiCameraControl api, int index) {
            this.api = api;
            this.index = index;
        }

        @Override
        public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
            List<?> args = (List<?>) message;
            Function1<Object, Unit> callback = result -> {
                reply.reply(result instanceof Throwable
                        ? CameraXLibraryPigeonUtils.wrapError((Throwable) result)
                        : CameraXLibraryPigeonUtils.wrapResult(result));
                return Unit.INSTANCE;
            };
            try {
                switch (index) {
                    case 0:
                        api.enableTorch(args.get(0), (Boolean) args.get(1), callback);
                        break;
                    case 1:
                        api.setZoomRatio(args.get(0), ((Number) args.get(1)).doubleValue(), callback);
                        break;
                    case 2:
                        api.startFocusAndMetering(args.get(0), args.get(1), callback);
                        break;
                    case 3:
                        api.cancelFocusAndMetering(args.get(0), callback);
                        break;
                    default:
                        api.setExposureCompensationIndex(args.get(0), ((Number) args.get(1)).longValue(), callback);
                        break;
                }
            } catch (Throwable exception) {
                reply.reply(CameraXLibraryPigeonUtils.wrapError(exception));
            }
        }
    }
}

package app.camera;

import android.app.Activity;

import app.fenrerix.nativecall.CallEventStreamHandler;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

/**
 * One runnable per posted job, chosen by kind. Kind 3 hands a call event payload to the Flutter
 * event sink on the main thread (dropped while nobody listens). Kind 4 closes the Huawei system
 * call-action screen once its 15 s window is over.
 */
public final class RunnableAction implements Runnable {
    public final int kind;
    public final Object arg;

    public RunnableAction(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                EventChannel.EventSink sink = CallEventStreamHandler.eventSink;
                if (sink != null) {
                    sink.success((Map) this.arg);
                }
                return;
            }
            case 4: {
                Activity activity = (Activity) this.arg;
                if (!activity.isFinishing()) {
                    activity.finishAndRemoveTask();
                }
                return;
            }
            case 13: {
                // CronetMediaEngine's two-looper variant going off: its receiver leaves the context.
                app.cronet.CronetMediaEngine engine = (app.cronet.CronetMediaEngine) this.arg;
                ((android.content.Context) engine.engine).unregisterReceiver(
                        (android.content.BroadcastReceiver) engine.streamCallbackFactory);
                return;
            }
            default:
                return;
        }
    }
}

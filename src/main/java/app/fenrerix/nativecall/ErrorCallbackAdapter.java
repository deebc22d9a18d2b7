/*
 * Wraps a Flutter MethodChannel result as a Kotlin two-argument callback: the first argument is
 * sent as the error code and the second as the message.
 */
package app.fenrerix.nativecall;

import app.fenrerix.app.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import io.flutter.plugin.common.MethodChannel;

public final class ErrorCallbackAdapter implements Function2 {
    public final int mode;
    public final MethodChannel.Result result;

    public ErrorCallbackAdapter(MethodChannel.Result resultCallback, int i) {
        this.mode = i;
        this.result = resultCallback;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        String code = (String) obj;
        String message = (String) obj2;
        switch (this.mode) {
            case 0:
                int i = MainActivity.ZERO;
                this.result.error(code, message, null);
                return Unit.INSTANCE;
            default:
                int i2 = MainActivity.ZERO;
                this.result.error(code, message, null);
                return Unit.INSTANCE;
        }
    }
}

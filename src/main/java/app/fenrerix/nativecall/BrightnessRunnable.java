/*
 * A Runnable that sets the activity window's brightness override and then completes a Flutter
 * method-channel result with null. Kind 0 forces full brightness (1.0), and any other kind hands
 * control back to the system setting (-1).
 */
package app.fenrerix.nativecall;

import android.app.Activity;
import android.view.WindowManager;

import app.fenrerix.app.MainActivity;
import io.flutter.plugin.common.MethodChannel;

public final class BrightnessRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final MethodChannel.Result result;

    public BrightnessRunnable(MainActivity mainActivity, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        MethodChannel.Result result = this.result;
        Activity activity = this.activity;
        switch (kind) {
            case 0: {
                int zero = MainActivity.ZERO;
                // The attributes are read, changed and written back with setAttributes, because
                // changing the returned object alone does not update the window.
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                attributes.screenBrightness = 1.0f;
                activity.getWindow().setAttributes(attributes);
                // Success is reported only after the window update. If getWindow or setAttributes
                // throws, this runnable never answers the result.
                result.success(null);
                return;
            }
            default: {
                int zero = MainActivity.ZERO;
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                // -1 hands brightness control back to the system
                attributes.screenBrightness = -1.0f;
                activity.getWindow().setAttributes(attributes);
                result.success(null);
                return;
            }
        }
    }
}

/*
 * A Runnable whose kind, fixed at construction, decides what run does with six untyped arguments.
 * Kind 0 saves a file to shared storage on the thread running it, then answers a Flutter result on
 * the main thread with the saved path or the error. Any other kind passes the remaining five
 * arguments to a call on the first.
 */
package app.fenrerix.nativecall;

import A.j2_2;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.fenrerix.app.MainActivity;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Map;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;

    /**
     * Arguments are stored untyped and each kind casts them in run. The caller must pass them in
     * the order and types that kind expects, otherwise run throws ClassCastException. For kind 0
     * that exception happens before the try, so no error is posted.
     */
    public CallbackRunnable(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String savedPath;
        int kind = this.kind;
        Object sixth = this.sixth;
        Object fifth = this.fifth;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) first;
                File file = (File) second;
                String mediaKind = (String) third;
                String fileName = (String) fourth;
                String mimeType = (String) fifth;
                MethodChannel.Result callback = (MethodChannel.Result) sixth;
                int zero = MainActivity.ZERO;
                try {
                    // On API 29 (Q) and later the file goes through saveToMediaStore. Older
                    // releases use saveToPublicDirectory, which receives no MIME type.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        savedPath = mainActivity.saveToMediaStore(file, mediaKind, fileName, mimeType);
                    } else {
                        savedPath = mainActivity.saveToPublicDirectory(file, mediaKind, fileName);
                    }
                    // The result is posted to the main looper, since the save itself ran on
                    // whichever thread executed this runnable.
                    new Handler(Looper.getMainLooper()).post(new ResultSuccessRunnable(callback, savedPath, 1));
                    return;
                } catch (Exception e) {
                    // Any Exception from either save path is posted to the callback as an error
                    // instead of a path. Throwables that are not Exceptions propagate out of run.
                    new Handler(Looper.getMainLooper()).post(new ErrorReporter(callback, e, 1));
                    return;
                }
            // Every kind other than 0 lands here and does no main-thread posting of its own.
            default:
                ((j2_2) first).h((M.E_2) second, (M.E_2) third, (W.n_2) fourth, (W.n_2) fifth, (Map.Entry) sixth);
                return;
        }
    }
}

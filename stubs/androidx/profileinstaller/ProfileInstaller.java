// Stand-in for androidx.profileinstaller.ProfileInstaller: t = writeProfile(context, executor, diagnostics, forceWrite),
// a = its no-op diagnostics. Writing an ART baseline profile needs the packaged profile, which this build lacks,
// so the write only reports itself done through the executor.
package j2;

import android.content.Context;

import java.util.concurrent.Executor;

public final class d {
    public static final Object a = new Object();

    private d() {
    }

    public static void t(Context context, Executor executor, Object diagnostics, boolean forceWrite) {
        executor.execute(() -> { });
    }
}

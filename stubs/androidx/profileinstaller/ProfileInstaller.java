// Stand-in for androidx.profileinstaller.ProfileInstaller: writeProfile(context, executor, diagnostics, forceWrite)
// and its no-op EMPTY_DIAGNOSTICS. Writing an ART baseline profile needs the packaged profile, which this build lacks,
// so the write only reports itself done through the executor.
package androidx.profileinstaller;

import android.content.Context;

import java.util.concurrent.Executor;

public final class ProfileInstaller {
    public static final Object EMPTY_DIAGNOSTICS = new Object();

    private ProfileInstaller() {
    }

    public static void writeProfile(Context context, Executor executor, Object diagnostics, boolean forceWrite) {
        executor.execute(() -> { });
    }
}

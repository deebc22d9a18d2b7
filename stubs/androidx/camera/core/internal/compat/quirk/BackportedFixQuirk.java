// Stand-in for CameraX's androidx.camera.core.internal.compat.quirk.BackportedFixQuirk; a is the static R8 touched to initialise it.
package androidx.camera.core.internal.compat.quirk;

public final class BackportedFixQuirk {
    public static final int a = 0;

    private BackportedFixQuirk() {
    }
}

// Stand-in for CameraX's androidx.camera.extensions.internal.Version: major.minor.patch and a description.
package androidx.camera.extensions.internal;

public final class Version {
    private final String description;
    private final int major;
    private final int minor;
    private final int patch;

    public Version(String description, int major, int minor, int patch) {
        this.description = description;
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }
}

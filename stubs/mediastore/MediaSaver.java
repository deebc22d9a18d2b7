// Stand-in for the camera plugin's MediaStore saver (class not identified): it records the last saved path.
package mediastore;

public final class MediaSaver {
    public static volatile String lastSavedPath;

    private MediaSaver() {
    }

    public static void save(String path, SaveTarget target) {
        lastSavedPath = path;
    }
}

// Stand-in for R8-outlined string helpers of CameraX's video code (state names, builder concat).
package util;

public final class StringHelpers {
    private StringHelpers() {
    }

    /** Name of a video source state (VideoOutput.SourceState). */
    public static String sourceStateName(int state) {
        switch (state) {
            case 1: return "ACTIVE_STREAMING";
            case 2: return "ACTIVE_NON_STREAMING";
            case 3: return "INACTIVE";
            default: return "null";
        }
    }

    /** Name of an encoder internal state, by ordinal. */
    public static String encoderStateName(int state) {
        String[] names = {"CONFIGURED", "STARTED", "PAUSED", "STOPPING", "PENDING_START", "PENDING_START_PAUSED", "PENDING_RELEASE", "ERROR", "RELEASED"};
        return state >= 0 && state < names.length ? names[state] : "null";
    }

    /** new StringBuilder(prefix).append(value).append(suffix) */
    public static StringBuilder concatBuilder(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}

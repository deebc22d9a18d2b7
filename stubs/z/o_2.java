// Stand-in for CameraX camera2-pipe's CameraId value class (b = toString-impl), under the name the code calls.
package z;

public final class o_2 {
    private o_2() {
    }

    public static String b(String value) {
        return "CameraId-" + value;
    }
}

// Stand-in for a CameraX camera2-pipe holder of a camera's metadata (a), under the name the code calls.
package r;

public final class N_2 {
    public final z.r_2 a;

    public N_2(z.r_2 metadata) {
        this.a = metadata;
    }
}

// Stand-in for CameraX CameraUseCaseAdapter.ConfigPair (a = extended config, b = camera default config).
package S;

public final class e_2 {
    public final M.Z0_2 a;
    public final M.Z0_2 b;

    public e_2(M.Z0_2 a, M.Z0_2 b) {
        this.a = a;
        this.b = b;
    }
}

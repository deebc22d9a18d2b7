// Stand-in for CameraX video's encoder profiles of one dynamic range, under the name the code calls: a maps each
// profile to its MIME type -> supported sets.
package j0;

import java.util.Map;

public final class e_2 {
    public final Map a;

    public e_2(Map profiles) {
        this.a = profiles;
    }
}

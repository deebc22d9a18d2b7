// Stand-in for CameraX video's Quality.ConstantQuality (d = its typical sizes, largest first), under the names the
// code calls; m lists every quality from highest to lowest.
package d0;

import android.util.Size;
import java.util.Arrays;
import java.util.List;

public final class f_2 {
    public static final f_2 UHD = new f_2("UHD", new Size(3840, 2160), new Size(4096, 2160));
    public static final f_2 FHD = new f_2("FHD", new Size(1920, 1080), new Size(1920, 1088));
    public static final f_2 HD = new f_2("HD", new Size(1280, 720));
    public static final f_2 SD = new f_2("SD", new Size(720, 480), new Size(640, 480));
    public static final List<f_2> m = Arrays.asList(UHD, FHD, HD, SD);

    public final String name;
    public final List<Size> d;

    private f_2(String name, Size... typicalSizes) {
        this.name = name;
        this.d = Arrays.asList(typicalSizes);
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for CameraX's androidx.camera.core.impl.SurfaceCombination: an ordered list of surface configs.
package camera;

import java.util.ArrayList;
import java.util.List;
import streams.StreamConfigs;

public class ConfigCombination {
    public final List<StreamConfigs> configs = new ArrayList<>();

    public boolean add(StreamConfigs config) {
        return configs.add(config);
    }
}

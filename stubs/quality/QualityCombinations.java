// Stand-in for CameraX's androidx.camera.camera2.internal.GuaranteedConfigurationsUtil: pairs of PRIV streams (ConfigFactory kind 14).
package quality;

import camera.ConfigCombination;
import camera.StreamConfig;
import camera.StreamSize;
import camera.StreamType;
import java.util.Collections;
import java.util.List;
import streams.StreamConfigs;

public final class QualityCombinations {
    public static final Object table = new Object();

    private QualityCombinations() {
    }

    public static List<ConfigCombination> combine(StreamSize first, StreamSize second) {
        ConfigCombination combination = new ConfigCombination();
        combination.add(StreamConfigs.create(StreamType.PRIV, first, StreamConfig.DEFAULT));
        combination.add(StreamConfigs.create(StreamType.PRIV, second, StreamConfig.DEFAULT));
        return Collections.singletonList(combination);
    }
}

// Stand-in for a CameraX camera-pipe-integration type (not identified) that builds a session config from the resolved
// operating mode (session type int, mode, flag, params, null, session parameters, extras).
package app.resolver;

import app.config.ModeParams;
import app.mode.OperatingMode;

import java.util.Map;

public interface ModeResolver {
    Object resolve(int sessionType, OperatingMode operatingMode, boolean flag, ModeParams params, Object unused,
            Map parameters, Map extras);
}

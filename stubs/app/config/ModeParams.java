// Stand-in for a CameraX camera-pipe-integration session-config type (not identified); no member is called.
package app.config;

public interface ModeParams {
}

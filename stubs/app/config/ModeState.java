// Stand-in for a CameraX camera-pipe-integration state holder (not identified) whose parts are computed lazily.
package app.config;

public final class ModeState {
    public final kotlin.Lazy<?> modeHolder;
    public final kotlin.Lazy<?> operatingMode;
    public final kotlin.Lazy<?> parameters;
    public final kotlin.Lazy<?> extras;

    public ModeState(kotlin.Lazy<?> modeHolder, kotlin.Lazy<?> operatingMode, kotlin.Lazy<?> parameters,
            kotlin.Lazy<?> extras) {
        this.modeHolder = modeHolder;
        this.operatingMode = operatingMode;
        this.parameters = parameters;
        this.extras = extras;
    }
}

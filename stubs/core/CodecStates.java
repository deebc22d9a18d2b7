// Stand-in for an R8 enum switch-map helper of CameraX's EncoderImpl: the ordinal of an internal state.
package core;

public final class CodecStates {
    private CodecStates() {
    }

    public static int stateOf(int state) {
        return state;
    }
}

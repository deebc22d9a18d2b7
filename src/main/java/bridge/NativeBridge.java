package bridge;

/** The native side's handle on its Flutter peer; NativeCallHelper keeps one when a peer attaches. */
public interface NativeBridge {
}

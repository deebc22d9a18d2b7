package dispatch;

/**
 * How many transfers the plugin lets run at once. The plugin keeps one with parallelism 2; the
 * transfer code that would consult it is not part of this code yet.
 */
public final class DispatchPolicy {
    /** A one-transfer policy; the plugin reads it before it makes its own. */
    public static final DispatchPolicy DEFAULTS = new DispatchPolicy(1);

    public final int parallelism;

    public DispatchPolicy(int parallelism) {
        this.parallelism = parallelism;
    }
}

// Stand-in for the output container ids of that muxer (ConfigFactory kind 11; not identified).
package core;

public final class OutputFormat {
    public static final Integer full = 0;
    public static final Integer reduced = 1;
    public static final Integer reducedWithWebm = 2;
    public static final Integer minimal = 3;
    public static final Integer audioDefault = 4;
    public static final Integer audioFallback = 5;

    private OutputFormat() {
    }
}

// Stand-in for a media3 class (not identified) whose static b a Guava Function lambda returns; only read here.
package c0;

public final class i_2 {
    public static final Object b = com.google.common.collect.ImmutableList.of();

    private i_2() {
    }
}

// Stand-in for a media3-exoplayer source class (not identified) whose field b a Consumer lambda null-checks.
package o1;

public final class X_2 {
    public Object b;
}

// Stand-in for the media3 owner type (not identified) one of the merged lambdas was made with; no member is used.
package D2;

public final class a_2 {
}

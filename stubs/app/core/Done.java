// Stand-in for kotlin.Unit, under the name the code returns.
package app.core;

public final class Done {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;

    private Done() {
    }
}

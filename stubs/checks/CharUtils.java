// Stand-in for com.google.common.base.Preconditions (checkArgument), under the name the code calls.
package checks;

public final class CharUtils {
    private CharUtils() {
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        com.google.common.base.Preconditions.checkArgument(expression, errorMessage);
    }
}

// Stand-in for kotlin.Result.Failure (a failed result holding its exception).
package core;

public class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}

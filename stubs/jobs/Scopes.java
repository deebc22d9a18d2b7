// Stand-in for kotlinx.coroutines.CoroutineScopeKt.cancel(scope).
package jobs;

public final class Scopes {
    private Scopes() {
    }

    public static void cancel(TaskScope scope) {
        kotlinx.coroutines.CoroutineScopeKt.cancel(scope.scope, null);
    }
}

// Stand-in for kotlinx.coroutines.CoroutineScope, handing on to a kotlinx scope.
package jobs;

public class TaskScope {
    public final kotlinx.coroutines.CoroutineScope scope;

    public TaskScope(kotlinx.coroutines.CoroutineScope scope) {
        this.scope = scope;
    }
}

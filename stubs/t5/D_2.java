// Stand-in for kotlinx.coroutines.Deferred (d = getCompleted), under the name the code calls.
package t5;

public interface D_2 {
    Object d();
}

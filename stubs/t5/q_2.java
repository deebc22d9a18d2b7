// Stand-in for kotlinx.coroutines.CompletableDeferred, under the name the code calls.
package t5;

public interface q_2 {
}

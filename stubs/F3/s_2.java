// Stand-in for the Runnable that kotlinx.coroutines' HandlerContext posts for a delayed resume.
package F3;

public abstract class s_2 implements Runnable {
}

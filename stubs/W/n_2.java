// Stand-in for an unidentified library type passed to A.j2_2.h (CallbackRunnable's library kind).
package W;

public abstract class n_2 {
}

// Stand-in for an unidentified library type passed to A.j2_2.h (CallbackRunnable's library kind).
package M;

public abstract class E_2 {
}

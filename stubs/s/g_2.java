// Stand-in for an unidentified library owner whose field b is a registry with b(token) = remove.
package s;

public abstract class g_2 {
    public g_2 b;

    public abstract void b(f_2 token);
}

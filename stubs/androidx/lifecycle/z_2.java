// Stand-in for androidx.lifecycle.Observer.
package androidx.lifecycle;

public interface z_2 {
    void onChanged(Object value);
}

// Stand-in for androidx.lifecycle.LiveData: value plus forever-observers (i = observeForever, d = getValue); observers run on the caller's thread.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class y_2 {
    private final List<z_2> observers = new ArrayList<>();
    private Object value;

    public Object d() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
        for (z_2 observer : new ArrayList<>(observers)) observer.onChanged(value);
    }

    public void i(z_2 observer) {
        if (observers.contains(observer)) throw new IllegalArgumentException("Observer already added");
        observers.add(observer);
        if (value != null) observer.onChanged(value);
    }

    public void removeObserver(z_2 observer) {
        observers.remove(observer);
    }
}

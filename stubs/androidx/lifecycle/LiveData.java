// Stand-in for androidx.lifecycle.LiveData: value plus forever-observers; observers run on the caller's thread.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LiveData {
    private final List<Observer> observers = new ArrayList<>();
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
        for (Observer observer : new ArrayList<>(observers)) observer.onChanged(value);
    }

    public void observeForever(Observer observer) {
        // The library ignores a repeated observeForever of the same observer; this stub throws.
        if (observers.contains(observer)) throw new IllegalArgumentException("Observer already added");
        observers.add(observer);
        if (value != null) observer.onChanged(value);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }
}

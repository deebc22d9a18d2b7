// Stand-in for com.google.common.collect.UnmodifiableListIterator (Guava): a list iterator that refuses changes.
package B3;

import java.util.ListIterator;

public abstract class H_2<E> extends com.google.common.collect.UnmodifiableListIterator<E> {
    private final ListIterator<E> iterator;

    protected H_2(ListIterator<E> iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public E next() {
        return iterator.next();
    }

    @Override
    public boolean hasPrevious() {
        return iterator.hasPrevious();
    }

    @Override
    public E previous() {
        return iterator.previous();
    }

    @Override
    public int nextIndex() {
        return iterator.nextIndex();
    }

    @Override
    public int previousIndex() {
        return iterator.previousIndex();
    }
}

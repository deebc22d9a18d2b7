// Stand-in for com.google.common.collect.Lists (Guava): x = transform(list, function).
package B3;

import java.util.List;

public final class t_2 {
    private t_2() {
    }

    public static <F, T> List<T> x(List<F> fromList, A3.d<? super F, ? extends T> function) {
        return com.google.common.collect.Lists.transform(fromList, function);
    }
}

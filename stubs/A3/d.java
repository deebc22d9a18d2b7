// Stand-in for com.google.common.base.Function (Guava) under the name the code implements: apply_2 = apply.
package A3;

public interface d<F, T> extends com.google.common.base.Function<F, T> {
    T apply_2(F input);

    @Override
    default T apply(F input) {
        return apply_2(input);
    }
}

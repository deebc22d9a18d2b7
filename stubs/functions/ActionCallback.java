// Stand-in for kotlin.jvm.functions.Function0 (create() is its invoke()).
package functions;

public interface ActionCallback extends kotlin.jvm.functions.Function0<Object> {
    Object create();

    @Override
    default Object invoke() {
        return create();
    }
}

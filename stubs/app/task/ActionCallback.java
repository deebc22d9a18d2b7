// Stand-in for kotlin.jvm.functions.Function0 under the name the code implements (execute = invoke).
package app.task;

public interface ActionCallback extends kotlin.jvm.functions.Function0<Object> {
    Object execute();

    @Override
    default Object invoke() {
        return execute();
    }
}

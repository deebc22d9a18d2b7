// Stand-in for kotlin.jvm.functions.Function0<Unit> (a () -> Unit callback).
package callbacks;

public interface Action extends kotlin.jvm.functions.Function0<kotlin.Unit> {
}

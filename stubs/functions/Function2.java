// Stand-in for kotlin.jvm.functions.Function2 under the name the code implements; it is that interface.
package functions;

public interface Function2 extends kotlin.jvm.functions.Function2 {
}

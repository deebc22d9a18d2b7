// Stand-in for kotlin.jvm.internal.Ref.BooleanRef (a = element), under the name the code calls.
package l5;

public final class o_2 {
    public boolean a;
}

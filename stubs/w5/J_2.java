// Stand-in for kotlinx.coroutines.flow.FlowKt (i = first(flow, predicate)), under the name the code calls.
package w5;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public final class J_2 {
    private J_2() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object i(Flow flow, Function2 predicate, Continuation continuation) {
        return FlowKt.first(flow, predicate, continuation);
    }
}

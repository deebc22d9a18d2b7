// Stand-in for kotlin.coroutines.jvm.internal.SuspendLambda under the name and members the code calls:
// i(completion, value) = create(value, completion) and k(result) = invokeSuspend(result) (subclasses override
// either name).
package d5;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class SuspendLambda extends kotlin.coroutines.jvm.internal.SuspendLambda {
    public SuspendLambda(int arity, Continuation completion) {
        super(arity, completion);
    }

    public Continuation i(Continuation completion, Object value) {
        throw new UnsupportedOperationException("create(" + value + ", " + completion + ") has not been overridden");
    }

    public Object k(Object result) {
        throw new UnsupportedOperationException("invokeSuspend has not been overridden");
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return i(completion, value);
    }

    @Override
    public Object invokeSuspend(Object result) {
        return k(result);
    }
}

// Stand-in for the R8 lambda class (kind 0) that the unidentified (ScopeContainer, Dispatcher) piece of CronetMediaEngine
// keeps; its body is not in this code and nothing reads it.
package dispatch;

public final class ActionHandler {
    public final int kind;
    public final Object owner;

    public ActionHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}

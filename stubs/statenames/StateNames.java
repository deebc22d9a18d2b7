// Stand-in for an R8 outline of CameraX's state toString: the name of a state value.
package statenames;

public final class StateNames {
    private StateNames() {
    }

    public static String describe(Object state) {
        return state instanceof Enum ? ((Enum<?>) state).name() : String.valueOf(state);
    }
}

// Stand-in for an R8 enum switch-map helper of CameraX: the ordinal of a state value.
package core;

public final class EnumOrdinals {
    private EnumOrdinals() {
    }

    public static int ordinal(Object state) {
        return state instanceof Enum ? ((Enum<?>) state).ordinal() : ((Number) state).intValue();
    }
}

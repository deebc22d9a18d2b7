/*
 * Holds a fixed lookup from message codes such as UPDATE_REQUIRED to pairs of integer ids, built
 * once when the class loads.
 */
package app.fenrerix.nativecall;

public abstract class ErrorMessageIds {
    public static final Object messageResIds;

    static {
        // mapOf with several pairs keeps insertion order, and a code not listed yields null from
        // get. The field is typed Object, so callers must cast it to a Map before looking anything
        // up.
        messageResIds = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("SECURITY_CHECK_UNAVAILABLE", new kotlin.Pair(2131624158, 2131624157)), new kotlin.Pair("BOOTLOADER_ONLY_CAUTION", new kotlin.Pair(2131624087, 2131624086)), new kotlin.Pair("ROOT_DEVICE_RESTRICTED", new kotlin.Pair(2131624155, 2131624154)), new kotlin.Pair("UPDATE_REQUIRED", new kotlin.Pair(2131624163, 2131624162)), new kotlin.Pair("DEVICE_SECURITY_CHANGED", new kotlin.Pair(2131624098, 2131624097)), new kotlin.Pair("FINANCIAL_HOLD_PLACED", new kotlin.Pair(2131624113, 2131624112)), new kotlin.Pair("FINANCIAL_HOLD_RELEASED", new kotlin.Pair(2131624115, 2131624114)), new kotlin.Pair("RECOVERY_STATUS_CHANGED", new kotlin.Pair(2131624153, 2131624152))});
    }
}

package app.fenrerix.nativecall;

public abstract class ErrorMessageIds {
    public static final Object messageResIds;

    static {
        // Each code maps to a pair of resource ids held as literal numbers. Renaming or
        // regenerating those resources does not update this table.
        messageResIds = Y4.w_2.T(new X4.d[]{new X4.d("SECURITY_CHECK_UNAVAILABLE", new X4.d(2131624158, 2131624157)), new X4.d("BOOTLOADER_ONLY_CAUTION", new X4.d(2131624087, 2131624086)), new X4.d("ROOT_DEVICE_RESTRICTED", new X4.d(2131624155, 2131624154)), new X4.d("UPDATE_REQUIRED", new X4.d(2131624163, 2131624162)), new X4.d("DEVICE_SECURITY_CHANGED", new X4.d(2131624098, 2131624097)), new X4.d("FINANCIAL_HOLD_PLACED", new X4.d(2131624113, 2131624112)), new X4.d("FINANCIAL_HOLD_RELEASED", new X4.d(2131624115, 2131624114)), new X4.d("RECOVERY_STATUS_CHANGED", new X4.d(2131624153, 2131624152))});
    }
}
